// STAND-IN: the staff and prayer attendance actions of the stand-in backend: rows kept per school
// and id, the newest updatedAtMs winning.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object AttendanceActions {
    /** schoolId → attendanceId → staff attendance row as sent. */
    private val attendance = mutableMapOf<String, MutableMap<String, JSONObject>>()

    /** schoolId → prayerAttendanceId → prayer attendance row as sent. */
    private val prayerAttendance = mutableMapOf<String, MutableMap<String, JSONObject>>()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["upsertTeacherAttendance"] = handled { upsert(it, "attendance", "attendanceId", attendance) }
        actions["listTeacherAttendance"] = handled { list(it, "attendance", attendance) }
        actions["upsertPrayerAttendance"] = handled { upsert(it, "prayerAttendance", "prayerAttendanceId", prayerAttendance) }
        actions["listPrayerAttendance"] = handled {
            it.required("teacherUsername")
            list(it, "prayerAttendance", prayerAttendance)
        }
    }

    private fun upsert(
        request: JSONObject,
        key: String,
        idKey: String,
        store: MutableMap<String, MutableMap<String, JSONObject>>,
    ): JSONObject {
        val syncedIds = JSONArray()
        for (item in request.arrayField(key).objects()) {
            val id = item.optString(idKey).trim()
            val schoolId = item.optString("schoolId").trim().ifBlank { request.optString("schoolId").trim() }
            if (id.isBlank() || schoolId.isBlank()) continue
            val rows = store.getOrPut(schoolId) { linkedMapOf() }
            val stored = rows[id]
            // An older copy than the stored one is passed over; the server still holds the id.
            if (stored == null || item.optLong("updatedAtMs") >= stored.optLong("updatedAtMs")) {
                rows[id] = item.copy().put(idKey, id).put("schoolId", schoolId)
            }
            syncedIds.put(id)
        }
        return success("${syncedIds.length()} presensi disimpan.").put("syncedIds", syncedIds)
    }

    /** A school's rows, of one user (case-insensitive) when teacherUsername is sent, oldest first. */
    private fun list(request: JSONObject, key: String, store: Map<String, Map<String, JSONObject>>): JSONObject {
        val schoolId = request.required("schoolId")
        val username = request.optString("teacherUsername").trim()
        val rows = store[schoolId].orEmpty().values
            .filter { username.isBlank() || it.optString("teacherUsername").trim().equals(username, ignoreCase = true) }
            .sortedBy { it.optLong("timestamp") }
        return success().put(key, rows.toJsonArray())
    }
}
