/*
 * Saves typed text as the quiet-hours start, keeping at most its first five characters, so
 * "07:00am" becomes "07:00" and "7:00" is unchanged.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.NotificationPreferences

internal class NotificationQuietStartChange(private val state: MutableState<NotificationPreferences>) : Function1<String, Unit> {
  override fun invoke(text: String) {
    state.value = state.value.copy(quietHoursStart = text.take(5))
  }
}
