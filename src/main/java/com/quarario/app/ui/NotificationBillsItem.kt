/*
 * Renders the bills switch of the notification settings list and writes the user's choice back
 * into the shared preferences. Each invoke reads the current NotificationPreferences, gets a
 * remembered callback and passes both to ToggleRow. Toggling stores a copy with only bills
 * changed, so readers of that state recompose.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.quarario.app.data.NotificationPreferences

internal class NotificationBillsItem(private val state: MutableState<NotificationPreferences>) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    val `$composer` = p2
    val `$changed` = p3
    // Skips the body only when the flags masked with 0x51 equal exactly 0x10 and the composer
    // allows skipping; 0x11, for example, masks to 0x11 and renders again.
    if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-1730285130, `$changed`, -1, "com.quarario.app.ui.NotificationSettingsDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:473)")
      }
      val it = state.value
      // Callback is remembered and only rebuilt when the state holder changes
      `$composer`.startReplaceableGroup(-2025559214)
      val changed = `$composer`.changed(state)
      var onChange = `$composer`.rememberedValue()
      if (changed || onChange === Composer.Empty) {
        // Reads state.value when called rather than the snapshot it, so edits made by other
        // toggles since this composition are kept.
        onChange = { bills: Boolean ->
          state.value = state.value.copy(bills = bills)
        }
        `$composer`.updateRememberedValue(onChange)
      }
      `$composer`.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      ToggleRow(
        title = "Tagihan",
        checked = it.bills,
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
