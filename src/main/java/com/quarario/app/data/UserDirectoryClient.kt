package com.quarario.app.data

import org.json.JSONObject

internal fun Map<String, String>.toJsonObject(): JSONObject {
    val out = JSONObject()
    for ((key, value) in this) {
        // Keys are trimmed and uppercased, so "a " and "A" collide and the later entry wins.
        out.put(key.trim().uppercase(), value)
    }
    return out
}

internal fun JSONObject.toStringMapWithUpperKeys(): Map<String, String> {
    val out = mutableMapOf<String, String>()
    val keys = keys()
    while (keys.hasNext()) {
        val key = keys.next()
        // Both JSON null and toString values are kept as strings, with null becoming "".
        out[key.trim().uppercase()] = opt(key)?.takeIf { it != JSONObject.NULL }?.toString().orEmpty()
    }
    return out
}
