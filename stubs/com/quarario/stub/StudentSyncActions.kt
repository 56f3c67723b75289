// STAND-IN: the student-sync actions of the stand-in backend: students pushed by devices get a
// server id, and every device pulls the changes after its cursor.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object StudentSyncActions {
    private class StoredStudent(
        val serverId: String,
        val operation: String,
        val updatedAt: Long,
        val deletedAt: Long?,
        val student: JSONObject,
        /** Server clock of the last write: the pull cursor. */
        val changedAt: Long
    )

    /** schoolId → serverId → student. */
    private val students = mutableMapOf<String, MutableMap<String, StoredStudent>>()

    /** "schoolId|deviceId|localId" → serverId, so a resent create keeps its first server id. */
    private val createdFrom = mutableMapOf<String, String>()
    private var nextServerId = 1
    private var lastChangeAt = 0L

    fun register(actions: MutableMap<String, StubAction>) {
        actions["syncStudentsPush"] = handled(::push)
        actions["syncStudentsPull"] = handled(::pull)
    }

    /** A strictly rising server clock, so a cursor never skips a change made in the same millisecond. */
    private fun nextChangeAt(): Long = maxOf(System.currentTimeMillis(), lastChangeAt + 1).also { lastChangeAt = it }

    private fun push(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val deviceId = request.optString("deviceId").trim()
        val rows = students.getOrPut(schoolId) { linkedMapOf() }
        val mappings = JSONArray()
        val conflicts = JSONArray()
        for (change in request.arrayField("changes").objects()) {
            val localId = change.optString("localId")
            val updatedAt = change.optLong("updatedAt")
            val origin = "$schoolId|$deviceId|$localId"
            // A student the server has not seen carries its local id as serverId: it becomes a new row.
            val existing = rows[change.optString("serverId")] ?: createdFrom[origin]?.let { rows[it] }
            // The client's change is older than the server's copy: the server's copy stays.
            if (existing != null && existing.updatedAt > updatedAt) {
                conflicts.put(
                    JSONObject()
                        .put("localId", localId)
                        .put("serverId", existing.serverId)
                        .put("reason", "SERVER_NEWER_THAN_CLIENT")
                        .put("serverUpdatedAt", existing.updatedAt)
                        .put("clientUpdatedAt", updatedAt)
                )
                continue
            }
            val serverId = existing?.serverId ?: "stu-${nextServerId++}".also { createdFrom[origin] = it }
            val operation = change.optString("operation").trim().ifBlank { "UPDATE" }
            val deletedAt = if (change.isNull("deletedAt")) {
                if (operation == "DELETE") updatedAt else null
            } else {
                change.optLong("deletedAt")
            }
            // Local ids mean nothing to other devices, so they are not kept.
            val student = (change.optJSONObject("student") ?: existing?.student ?: JSONObject()).copy()
            student.remove("localId")
            student.remove("id")
            student.put("serverId", serverId).put("updatedAt", updatedAt).put("isDeleted", deletedAt != null).put("syncStatus", "SYNCED")
            if (deletedAt != null) student.put("deletedAt", deletedAt) else student.remove("deletedAt")
            rows[serverId] = StoredStudent(serverId, operation, updatedAt, deletedAt, student, nextChangeAt())
            val status = when {
                existing == null -> "CREATED"
                deletedAt != null -> "DELETED"
                else -> "UPDATED"
            }
            mappings.put(JSONObject().put("localId", localId).put("serverId", serverId).put("status", status))
        }
        return success()
            .put("ok", true)
            .put("mappings", mappings)
            .put("conflicts", conflicts)
            .put("serverTime", System.currentTimeMillis())
    }

    private fun pull(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val since = request.optLong("since")
        val limit = request.optInt("limit", 500).coerceIn(1, 1000)
        val changed = students[schoolId].orEmpty().values.filter { it.changedAt > since }.sortedBy { it.changedAt }
        val page = changed.take(limit)
        val changes = JSONArray()
        page.forEach { row ->
            changes.put(
                JSONObject()
                    .put("serverId", row.serverId)
                    .put("operation", row.operation)
                    .put("updatedAt", row.updatedAt)
                    .put("deletedAt", row.deletedAt)
                    .put("syncStatus", "SYNCED")
                    .put("student", row.student.copy())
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
