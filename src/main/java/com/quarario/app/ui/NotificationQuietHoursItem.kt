/*
 * Adds a 6 dp gap and then the quiet-hours switch to the notification settings list, bound to the
 * shared preferences. Each run reads the MutableState, reuses or builds a remembered callback, and
 * gives quietHoursEnabled with that callback to ToggleRow. Switching stores a copy of the
 * preferences with only quietHoursEnabled changed, so all readers of the state recompose.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.data.NotificationPreferences

internal class NotificationQuietHoursItem(private val state: MutableState<NotificationPreferences>) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    val `$composer` = p2
    val `$changed` = p3
    // The body is skipped only for the masked flag value 0x10 with a skipping composer; any other
    // value draws the spacer and switch.
    if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1740184379, `$changed`, -1, "com.quarario.app.ui.NotificationSettingsDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:478)")
      }
      // Emitted before the switch, so the 6 dp gap always sits above it inside this list item.
      Spacer(modifier = Modifier.height(6.dp), composer = `$composer`, `$changed` = 6)
      val it = state.value
      // Callback is remembered and only rebuilt when the state holder changes
      `$composer`.startReplaceableGroup(-2025542498)
      val changed = `$composer`.changed(state)
      var onChange = `$composer`.rememberedValue()
      // Rebuilds the callback when state is a different holder, or on first composition when the
      // slot still holds Composer.Empty.
      if (changed || onChange === Composer.Empty) {
        onChange = { quiet: Boolean ->
          state.value = state.value.copy(quietHoursEnabled = quiet)
        }
        `$composer`.updateRememberedValue(onChange)
      }
      `$composer`.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      ToggleRow(
        title = "Jam senyap",
        checked = it.quietHoursEnabled,
        onCheckedChange = onChange as (Boolean) -> Unit,
        composer = `$composer`,
        `$changed` = 6
      )
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    }
  }
}
