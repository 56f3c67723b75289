package com.quarario.app.data

import org.json.JSONArray

/**
 * Entries that are not objects, or that lack either id after trimming, are skipped. A blank or
 * missing status becomes null.
 */
private fun JSONArray?.toMappings(): List<AttendanceDomainMapping> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toMappings.length()) {
            val item = this@toMappings.optJSONObject(index) ?: continue
            val localId = item.optString("localId").trim()
            val serverId = item.optString("serverId").trim()
            if (localId.isBlank() || serverId.isBlank()) continue
            add(
                AttendanceDomainMapping(
                    localId = localId,
                    serverId = serverId,
                    status = item.optString("status").takeIf { it.isNotBlank() }
                )
            )
        }
    }
}

/**
 * Uses the same id filter as the mappings. A blank reason falls back to "CONFLICT", and missing
 * timestamps read as 0.
 */
private fun JSONArray?.toConflicts(): List<AttendanceDomainConflict> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toConflicts.length()) {
            val item = this@toConflicts.optJSONObject(index) ?: continue
            val localId = item.optString("localId").trim()
            val serverId = item.optString("serverId").trim()
            if (localId.isBlank() || serverId.isBlank()) continue
            add(
                AttendanceDomainConflict(
                    localId = localId,
                    serverId = serverId,
                    reason = item.optString("reason").ifBlank { "CONFLICT" },
                    serverUpdatedAt = item.optLong("serverUpdatedAt"),
                    clientUpdatedAt = item.optLong("clientUpdatedAt")
                )
            )
        }
    }
}

/**
 * Unlike mappings and conflicts, a change is kept even when its localId is blank. A blank serverId
 * becomes null, and a blank operation defaults to "UPSERT".
 */
private fun JSONArray?.toChanges(): List<AttendanceDomainChange> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toChanges.length()) {
            val item = this@toChanges.optJSONObject(index) ?: continue
            val recordJson = item.optJSONObject("record")
            // A missing "record" object yields an empty map. Values are copied as opt returns
            // them, so an explicit JSON null shows up as JSONObject.NULL.
            val record = buildMap<String, Any?> {
                if (recordJson != null) {
                    val keys = recordJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        put(key, recordJson.opt(key))
                    }
                }
            }
            // deletedAt stays null when the key is absent or JSON null, so a missing deletion is
            // not read as 0.
            add(
                AttendanceDomainChange(
                    localId = item.optString("localId").trim(),
                    serverId = item.optString("serverId").trim().takeIf { it.isNotBlank() },
                    operation = item.optString("operation").ifBlank { "UPSERT" },
                    updatedAt = item.optLong("updatedAt"),
                    deletedAt = if (item.has("deletedAt") && !item.isNull("deletedAt")) item.optLong("deletedAt") else null,
                    record = record
                )
            )
        }
    }
}
