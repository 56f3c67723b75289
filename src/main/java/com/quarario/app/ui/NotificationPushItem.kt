/*
 * Shows the push switch of the notification settings and records the user's choice in the shared
 * preferences. It reads the MutableState, reuses or builds a callback stored in the composer, and
 * gives the push flag plus that callback to ToggleRow. Flipping the switch replaces the state with
 * a copy differing only in push, which recomposes every reader.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.quarario.app.data.NotificationPreferences

internal class NotificationPushItem(private val state: MutableState<NotificationPreferences>) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    val `$composer` = p2
    val `$changed` = p3
    // The row renders unless the masked flags equal 0x10 while the composer reports it may skip.
    if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(1375889592, `$changed`, -1, "com.quarario.app.ui.NotificationSettingsDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:475)")
      }
      val it = state.value
      // Callback is remembered and only rebuilt when the state holder changes
      `$composer`.startReplaceableGroup(-2025553135)
      val changed = `$composer`.changed(state)
      var onChange = `$composer`.rememberedValue()
      if (changed || onChange === Composer.Empty) {
        onChange = { push: Boolean ->
          state.value = state.value.copy(push = push)
        }
        `$composer`.updateRememberedValue(onChange)
      }
      `$composer`.endReplaceableGroup()
      // rememberedValue returns an untyped value, so it is cast back; this group stores nothing
      // but the (Boolean) -> Unit built above.
      @Suppress("UNCHECKED_CAST")
      ToggleRow(
        title = "Push",
        checked = it.push,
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
