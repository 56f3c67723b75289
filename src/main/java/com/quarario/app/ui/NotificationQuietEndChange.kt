package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.NotificationPreferences

internal class NotificationQuietEndChange(private val state: MutableState<NotificationPreferences>) : Function1<String, Unit> {
  override fun invoke(p1: String) {
    val v = p1
    // Keeps at most five characters: "06:000" becomes "06:00", shorter input is unchanged.
    state.value = state.value.copy(quietHoursEnd = v.take(5))
  }
}
