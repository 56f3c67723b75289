/*
 * Holds the global check-in and check-out times plus per-user overrides. forUsername normalizes
 * the name with settingsKey, so " Admin " finds "admin", and a user with no override gets the
 * global pair.
 */
package com.quarario.app.data

data class AttendanceSettings(
    val checkInTime: String = "07:00",
    val checkOutTime: String = "14:00",
    val userSettings: Map<String, AttendanceUserSettings> = emptyMap()
) {
    fun forUsername(username: String): AttendanceUserSettings {
        return userSettings[username.settingsKey()]
            ?: AttendanceUserSettings(checkInTime, checkOutTime)
    }
}
