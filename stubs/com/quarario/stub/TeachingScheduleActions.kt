// STAND-IN: the teaching-schedule actions of the stand-in backend: schedules kept per school and
// id, the newest updatedAt winning.
package com.quarario.stub

import org.json.JSONObject

object TeachingScheduleActions {
    /** schoolId → schedule id → schedule as sent. */
    private val schedules = mutableMapOf<String, MutableMap<String, JSONObject>>()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["upsertTeachingSchedules"] = handled(::upsert)
        actions["listTeachingSchedules"] = handled(::list)
    }

    private fun upsert(request: JSONObject): JSONObject {
        var saved = 0
        for (item in request.arrayField("schedules").objects()) {
            val id = item.optString("id").trim()
            val schoolId = item.optString("schoolId").trim().ifBlank { request.optString("schoolId").trim() }
            if (id.isBlank() || schoolId.isBlank()) continue
            val rows = schedules.getOrPut(schoolId) { linkedMapOf() }
            val stored = rows[id]
            // An older copy than the stored one is passed over.
            if (stored != null && item.optLong("updatedAt") < stored.optLong("updatedAt")) continue
            rows[id] = item.copy().put("id", id).put("schoolId", schoolId)
            saved++
        }
        return success("$saved jadwal mengajar disimpan.").put("saved", saved)
    }

    private fun list(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        val includeInactive = request.optBoolean("includeInactive", false)
        val list = schedules[schoolId].orEmpty().values
            .filter { includeInactive || it.optBoolean("isActive", true) }
            .sortedWith(compareBy({ it.optInt("dayOfWeek", 1) }, { it.optString("startTime") }))
        return success().put("schedules", list.toJsonArray())
    }
}
