/*
 * Holds a user's attendance check-in and check-out times as plain strings, defaulting to 07:00 and
 * 14:00.
 */
package com.quarario.app.data

data class AttendanceUserSettings(
    val checkInTime: String = "07:00",
    val checkOutTime: String = "14:00"
)
