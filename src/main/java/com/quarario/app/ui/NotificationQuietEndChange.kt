/*
 * Saves typed text as the quiet-hours end, keeping at most five characters: "22:30:15" becomes
 * "22:30", while "7:00" stays as is.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.NotificationPreferences

internal class NotificationQuietEndChange(private val state: MutableState<NotificationPreferences>) : Function1<String, Unit> {
  override fun invoke(text: String) {
    state.value = state.value.copy(quietHoursEnd = text.take(5))
  }
}
