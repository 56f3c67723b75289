/*
 * Converts between string-keyed maps and JSON objects, trimming and upper-casing every key with
 * the root locale so both directions agree on key form.
 */
@file:JvmName("SchoolDirectoryClientKt")

package com.quarario.app.data

import org.json.JSONObject
import java.util.LinkedHashMap
import java.util.Locale

internal fun Map<String, String>.toJsonObject(): JSONObject {
    val json = JSONObject()
    for ((key, value) in this) {
        json.put(key.trim().uppercase(Locale.ROOT), value)
    }
    return json
}

internal fun JSONObject.toStringMapWithUpperKeys(): Map<String, String> {
    val map = LinkedHashMap<String, String>()
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        val normalized = key.trim().uppercase(Locale.ROOT)
        val value = opt(key)
        // JSON null or an absent value becomes an empty string, so the map never holds null; keys
        // that collide after normalization keep the last value read.
        map[normalized] = if (value == null || value == JSONObject.NULL) "" else value.toString()
    }
    return map
}
