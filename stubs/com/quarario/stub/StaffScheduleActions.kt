// STAND-IN: the staff-schedule actions of the stand-in backend: each school's holiday and break
// schedules, kept as last saved.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object StaffScheduleActions {
    /** schoolId → {holidaySchedules, breakSchedules}. */
    private val schedules = mutableMapOf<String, JSONObject>()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["saveStaffSchedules"] = handled(::save)
        actions["getStaffSchedules"] = handled(::get)
    }

    private fun save(request: JSONObject): JSONObject {
        val schoolId = request.required("schoolId")
        schedules[schoolId] = JSONObject()
            .put("holidaySchedules", request.arrayField("holidaySchedules"))
            .put("breakSchedules", request.arrayField("breakSchedules"))
        return success("Jadwal libur dan istirahat disimpan.")
    }

    private fun get(request: JSONObject): JSONObject {
        val stored = schedules[request.required("schoolId")]?.copy()
            ?: JSONObject().put("holidaySchedules", JSONArray()).put("breakSchedules", JSONArray())
        return success().put("staffSchedules", stored)
    }
}
