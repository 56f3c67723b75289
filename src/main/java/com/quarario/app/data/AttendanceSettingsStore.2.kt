package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import org.json.JSONObject

internal val Context.attendanceSettingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "attendance_settings")

/**
 * Settings are keyed by trimmed, lower-cased username, so " Guru " and "guru" share one entry.
 */
fun String.settingsKey(): String = trim().lowercase()

internal fun String.toAttendanceUserSettings(): Map<String, AttendanceUserSettings> {
    // Blank or malformed JSON gives an empty map rather than an exception.
    if (isBlank()) return emptyMap()
    return runCatching {
        val root = JSONObject(this)
        buildMap {
            val iterator = root.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                // Non-object entries are skipped; a missing or blank time falls back to 07:00 or
                // 14:00.
                val item = root.optJSONObject(key) ?: continue
                // Keys that collapse to the same normalized form keep only the last one iterated.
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
 * Keys and times are normalized on write too; entries colliding after normalization keep the last
 * put.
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
