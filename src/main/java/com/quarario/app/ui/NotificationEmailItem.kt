/*
 * Draws the email switch for notification settings from the current preferences and saves changes
 * to them. On each run it reads the MutableState, takes a stored callback from the composer or
 * builds one, then hands the email flag and that callback to ToggleRow. A toggle writes a copy of
 * the preferences with just email replaced, so everything reading that state recomposes.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.quarario.app.data.NotificationPreferences

internal class NotificationEmailItem(private val state: MutableState<NotificationPreferences>) : Function3<LazyItemScope, Composer, Int, Unit> {
  override fun invoke(p1: LazyItemScope, p2: Composer, p3: Int) {
    val `$composer` = p2
    val `$changed` = p3
    if (`$changed` and 0x51 == 0x10 && `$composer`.skipping) {
      `$composer`.skipToGroupEnd()
    } else {
      if (isTraceInProgress()) {
        traceEventStart(-1365990343, `$changed`, -1, "com.quarario.app.ui.NotificationSettingsDialog.<anonymous>.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:476)")
      }
      val it = state.value
      // Callback is remembered and only rebuilt when the state holder changes
      `$composer`.startReplaceableGroup(-2025550222)
      // changed() and rememberedValue() each use the next slot of this group in turn, so their
      // order must stay the same on every composition.
      val changed = `$composer`.changed(state)
      var onChange = `$composer`.rememberedValue()
      // On first composition the slot still holds Composer.Empty, so the callback is built at
      // least once even if state is unchanged.
      if (changed || onChange === Composer.Empty) {
        onChange = { email: Boolean ->
          state.value = state.value.copy(email = email)
        }
        `$composer`.updateRememberedValue(onChange)
      }
      `$composer`.endReplaceableGroup()
      @Suppress("UNCHECKED_CAST")
      ToggleRow(
        title = "Email",
        checked = it.email,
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
