/*
 * Holds notification toggles per category and channel plus a quiet-hours window kept as HH:mm
 * strings, which crosses midnight by default.
 */
package com.quarario.app.data

data class NotificationPreferences(
    val grades: Boolean = true,
    val attendance: Boolean = true,
    val announcements: Boolean = true,
    val bills: Boolean = true,
    val push: Boolean = true,
    val email: Boolean = false,
    val whatsapp: Boolean = false,
    val quietHoursEnabled: Boolean = false,
    val quietHoursStart: String = "21:00",
    val quietHoursEnd: String = "06:00"
)
