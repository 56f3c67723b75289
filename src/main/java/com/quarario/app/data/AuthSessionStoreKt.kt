/*
 * Persists per-school session data in a Preferences DataStore and converts school-keyed maps to
 * and from JSON object strings. When parsing, school ids are trimmed and lowercased, and entries
 * with blank keys, non-positive user ids or blank values are dropped. When serializing, blank
 * entries are skipped, and an empty map becomes an empty string.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import org.json.JSONObject

internal val Context.authSessionDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_auth_session")

internal fun parseLoggedUserBySchoolJson(rawJson: String): Map<String, Long> {
    val source = rawJson.trim()
    if (source.isBlank()) return emptyMap()
    // Malformed JSON yields an empty map instead of throwing.
    val root = runCatching { JSONObject(source) }.getOrNull() ?: return emptyMap()
    val map = linkedMapOf<String, Long>()
    val keys = root.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val normalizedSchoolId = key.trim().lowercase()
        if (normalizedSchoolId.isBlank()) continue
        // Missing or non-numeric values read as 0 and are skipped, so {" A ": 7, "b": "x"} parses
        // to {a=7}.
        val userId = root.optLong(key, 0L)
        if (userId > 0L) {
            // If two keys normalize to the same id, the one iterated later overwrites the earlier
            // one.
            map[normalizedSchoolId] = userId
        }
    }
    return map
}

internal fun toLoggedUserBySchoolJson(values: Map<String, Long>): String {
    // Keys are written as given, not lowercased, and the parsers read an empty string back as an
    // empty map.
    if (values.isEmpty()) return ""
    val root = JSONObject()
    values.forEach { (schoolId, userId) ->
        if (schoolId.isNotBlank() && userId > 0L) {
            root.put(schoolId, userId)
        }
    }
    return root.toString()
}

internal fun parseStringBySchoolJson(rawJson: String): Map<String, String> {
    val source = rawJson.trim()
    if (source.isBlank()) return emptyMap()
    val root = runCatching { JSONObject(source) }.getOrNull() ?: return emptyMap()
    val map = linkedMapOf<String, String>()
    val keys = root.keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val normalizedSchoolId = key.trim().lowercase()
        val value = root.optString(key).trim()
        if (normalizedSchoolId.isNotBlank() && value.isNotBlank()) {
            map[normalizedSchoolId] = value
        }
    }
    return map
}

internal fun toStringBySchoolJson(values: Map<String, String>): String {
    if (values.isEmpty()) return ""
    val root = JSONObject()
    values.forEach { (schoolId, value) ->
        if (schoolId.isNotBlank() && value.isNotBlank()) {
            root.put(schoolId, value)
        }
    }
    return root.toString()
}
