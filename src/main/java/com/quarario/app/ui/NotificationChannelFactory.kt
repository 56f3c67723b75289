package com.quarario.app.ui

import android.app.NotificationChannel

// Builds a NotificationChannel from its id, name and importance.
object NotificationChannelFactory {
    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK level first.
     */
    fun create(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }
}
