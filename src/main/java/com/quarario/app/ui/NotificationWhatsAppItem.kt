/*
 * Renders the WhatsApp switch of the notification settings and writes the choice back to the
 * shared preferences. On each run it reads the MutableState, takes a stored callback or creates
 * one, and passes the whatsapp flag with that callback to ToggleRow. A change puts a copy with
 * only whatsapp replaced into the state, recomposing its readers.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.quarario.app.data.NotificationPreferences

internal class NotificationWhatsAppItem(private val state: MutableState<NotificationPreferences>) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    val `$composer` = p2
    val `$changed` = p3
    // Skips rendering only when the flags masked with 0x51 give 0x10 and the composer can skip.
    if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(187097018, `$changed`, -1, "com.quarario.app.ui.NotificationSettingsDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:477)")
      }
      val it = state.value
      // Callback is remembered and only rebuilt when the state holder changes
      `$composer`.startReplaceableGroup(-2025547083)
      val changed = `$composer`.changed(state)
      var onChange = `$composer`.rememberedValue()
      if (changed || onChange === Composer.Empty) {
        // Copies from state.value at call time, not from it, so a newer value set by another
        // switch is not overwritten.
        onChange = { whats: Boolean ->
          state.value = state.value.copy(whatsapp = whats)
        }
        `$composer`.updateRememberedValue(onChange)
      }
      `$composer`.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      ToggleRow(
        title = "WhatsApp",
        checked = it.whatsapp,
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
