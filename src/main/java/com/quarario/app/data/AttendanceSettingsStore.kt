/*
 * Stores attendance settings in a preferences DataStore: the two global times as plain strings and
 * the per-user overrides as one JSON string keyed by normalized username. observeSettings maps
 * every stored snapshot to AttendanceSettings and fills blank times with 07:00 and 14:00.
 * saveSettings rewrites all three keys, while saveUserSettings changes only one user's entry
 * inside the JSON.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import org.json.JSONObject

internal val Context.attendanceSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "attendance_settings")

/**
 * Readers and writers both apply this, which makes usernames case- and whitespace-insensitive: "
 * Admin " and "admin" share one entry.
 */
fun String.settingsKey(): String = trim().lowercase()

/**
 * Malformed JSON gives an empty map instead of an error, and keys whose value is not an object are
 * dropped. A missing or blank time falls back to the literal 07:00 or 14:00, not to the stored
 * global times. If two keys normalize to the same name, the one read later wins.
 */
internal fun String.toAttendanceUserSettings(): Map<String, AttendanceUserSettings> {
    if (isBlank()) return emptyMap()
    return runCatching {
        val root = JSONObject(this)
        buildMap {
            val iterator = root.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                val item = root.optJSONObject(key) ?: continue
                put(
                    key.settingsKey(),
                    AttendanceUserSettings(
                        checkInTime = item.optString("checkInTime", "07:00").ifBlank { "07:00" },
                        checkOutTime = item.optString("checkOutTime", "14:00").ifBlank { "14:00" }
                    )
                )
            }
        }
    }.getOrElse { emptyMap() }
}

/**
 * Times are trimmed on write. Keys that collapse to the same normalized name overwrite each other,
 * so only the last one in iteration order is kept.
 */
internal fun Map<String, AttendanceUserSettings>.toAttendanceUserSettingsJson(): String {
    val root = JSONObject()
    forEach { (username, setting) ->
        root.put(
            username.settingsKey(),
            JSONObject()
                .put("checkInTime", setting.checkInTime.trim())
                .put("checkOutTime", setting.checkOutTime.trim())
        )
    }
    return root.toString()
}

class AttendanceSettingsStore(
    private val appContext: Context
) {
    fun observeSettings(): Flow<AttendanceSettings> {
        return appContext.attendanceSettingsDataStore.data.map { prefs ->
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

    /**
     * The per-user JSON is replaced wholesale by settings.userSettings, so passing settings
     * without overrides erases every stored override.
     */
    suspend fun saveSettings(settings: AttendanceSettings) {
        appContext.attendanceSettingsDataStore.edit { prefs ->
            prefs[KEY_CHECK_IN_TIME] = settings.checkInTime.trim()
            prefs[KEY_CHECK_OUT_TIME] = settings.checkOutTime.trim()
            prefs[KEY_USER_SETTINGS_JSON] = settings.userSettings.toAttendanceUserSettingsJson()
        }
    }

    /**
     * A blank username is ignored without writing. The read-modify-write runs inside a single
     * edit, so concurrent edits on this DataStore are serialized and other users' entries are
     * kept.
     */
    suspend fun saveUserSettings(username: String, userSettings: AttendanceUserSettings) {
        val key = username.settingsKey()
        if (key.isBlank()) return

        appContext.attendanceSettingsDataStore.edit { prefs ->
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
