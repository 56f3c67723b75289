// STAND-IN: the attendance-domain sync actions of the stand-in backend (the app's
// AttendanceMultiDomainSyncClient): for each of the ten domains, "sync<Domain>Push" stores records
// under their server ids and "sync<Domain>Pull" returns the changes after a cursor.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object AttendanceDomainActions {
    private val DOMAINS = listOf(
        "AttendanceMaster", "StudentAttendance", "HalaqohGroup", "HalaqohMembership", "HalaqohTarget",
        "Kegiatan", "Kehadiran", "Kbm", "HalaqohAttendance", "TahfidzSetoran"
    )

    private class StoredRecord(
        val serverId: String,
        val localId: String,
        val operation: String,
        val updatedAt: Long,
        val deletedAt: Long?,
        val record: JSONObject,
        /** Server clock of the last write: the pull cursor. */
        val changedAt: Long
    )

    /** "domain|schoolId" → serverId → record. */
    private val stores = mutableMapOf<String, MutableMap<String, StoredRecord>>()
    private var nextServerId = 1
    private var lastChangeAt = 0L

    fun register(actions: MutableMap<String, StubAction>) {
        DOMAINS.forEach { domain ->
            actions["sync${domain}Push"] = handled { push(domain, it) }
            actions["sync${domain}Pull"] = handled { pull(domain, it) }
        }
    }

    /** A strictly rising server clock, so a cursor never skips a change made in the same millisecond. */
    private fun nextChangeAt(): Long = maxOf(System.currentTimeMillis(), lastChangeAt + 1).also { lastChangeAt = it }

    private fun push(domain: String, request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val rows = stores.getOrPut("$domain|$schoolId") { linkedMapOf() }
        val mappings = JSONArray()
        val conflicts = JSONArray()
        for (change in request.arrayField("changes").objects()) {
            val localId = change.required("localId")
            val updatedAt = change.optLong("updatedAt")
            // The app's records carry their own ids as serverId; a change without one gets a new id.
            val serverId = change.optString("serverId").trim().ifBlank { "${domain.lowercase()}-${nextServerId++}" }
            val existing = rows[serverId]
            // The client's change is older than the server's copy: the server's copy stays.
            if (existing != null && existing.updatedAt > updatedAt) {
                conflicts.put(
                    JSONObject()
                        .put("localId", localId)
                        .put("serverId", serverId)
                        .put("reason", "SERVER_NEWER_THAN_CLIENT")
                        .put("serverUpdatedAt", existing.updatedAt)
                        .put("clientUpdatedAt", updatedAt)
                )
                continue
            }
            val deletedAt = if (change.isNull("deletedAt")) null else change.optLong("deletedAt")
            val record = (change.optJSONObject("record") ?: JSONObject()).copy()
            val operation = change.optString("operation").trim().ifBlank { "UPSERT" }
            rows[serverId] = StoredRecord(serverId, localId, operation, updatedAt, deletedAt, record, nextChangeAt())
            mappings.put(
                JSONObject().put("localId", localId).put("serverId", serverId).put("status", if (existing == null) "CREATED" else "UPDATED")
            )
        }
        return success()
            .put("ok", true)
            .put("mappings", mappings)
            .put("conflicts", conflicts)
            .put("serverTime", System.currentTimeMillis())
    }

    private fun pull(domain: String, request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val since = request.optLong("since")
        val limit = request.optInt("limit", 500).coerceIn(1, 500)
        val changed = stores["$domain|$schoolId"].orEmpty().values.filter { it.changedAt > since }.sortedBy { it.changedAt }
        val page = changed.take(limit)
        val changes = JSONArray()
        page.forEach { row ->
            changes.put(
                JSONObject()
                    .put("localId", row.localId)
                    .put("serverId", row.serverId)
                    .put("operation", row.operation)
                    .put("updatedAt", row.updatedAt)
                    .put("deletedAt", row.deletedAt)
                    .put("record", row.record.copy())
            )
        }
        return success()
            .put("ok", true)
            .put("changes", changes)
            .put("nextSince", page.lastOrNull()?.changedAt ?: since)
            .put("serverTime", System.currentTimeMillis())
            .put("hasMore", changed.size > limit)
    }
}
