package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AttendanceSettingsStore(
    private val appContext: Context
) {
    fun observeSettings(): Flow<AttendanceSettings> {
        // Missing or blank stored times fall back to the same defaults as AttendanceSettings.
        return getAttendanceSettingsDataStore(appContext).data.map { prefs ->
            AttendanceSettings(
                checkInTime = prefs[KEY_CHECK_IN_TIME]
                    .orEmpty()
                    .ifBlank { "07:00" },
                checkOutTime = prefs[KEY_CHECK_OUT_TIME]
                    .orEmpty()
                    .ifBlank { "14:00" },
                userSettings = (prefs[KEY_USER_SETTINGS_JSON].orEmpty()).toAttendanceUserSettings()
            )
        }
    }

    suspend fun saveSettings(settings: AttendanceSettings) {
        getAttendanceSettingsDataStore(appContext).edit { prefs ->
            prefs[KEY_CHECK_IN_TIME] = settings.checkInTime.trim()
            prefs[KEY_CHECK_OUT_TIME] = settings.checkOutTime.trim()
            // This replaces the whole per-user map, so entries not in settings are dropped.
            prefs[KEY_USER_SETTINGS_JSON] = settings.userSettings.toAttendanceUserSettingsJson()
        }
    }

    suspend fun saveUserSettings(username: String, userSettings: AttendanceUserSettings) {
        val key = settingsKey(username)
        // A blank key is never written.
        if (key.isBlank()) return

        // The read-modify-write runs inside one edit transaction, so a concurrent save for another
        // user is not lost.
        getAttendanceSettingsDataStore(appContext).edit { prefs ->
            val updateMap = (prefs[KEY_USER_SETTINGS_JSON].orEmpty())
                .toAttendanceUserSettings()
                .toMutableMap()
            updateMap[key] = userSettings
            prefs[KEY_USER_SETTINGS_JSON] = updateMap.toAttendanceUserSettingsJson()
        }
    }

    companion object {
        private val KEY_CHECK_IN_TIME = stringPreferencesKey("check_in_time")
        private val KEY_CHECK_OUT_TIME = stringPreferencesKey("check_out_time")
        private val KEY_USER_SETTINGS_JSON = stringPreferencesKey("user_settings_json")
    }
}
