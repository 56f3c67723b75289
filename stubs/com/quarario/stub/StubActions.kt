// STAND-IN: the action table of the stand-in backend (see StubBackend.kt). Each file beside this
// one registers the actions of one part of the app.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object StubActions {
    fun registerAll(actions: MutableMap<String, StubAction>) {
        SchoolDirectoryActions.register(actions)
        UserDirectoryActions.register(actions)
        StudentSyncActions.register(actions)
        AttendanceDomainActions.register(actions)
        TeachingScheduleActions.register(actions)
        TransactionRepairActions.register(actions)
        PayrollActions.register(actions)
        StaffScheduleActions.register(actions)
        AttendanceActions.register(actions)
        FinanceSyncActions.register(actions)
        BusinessActions.register(actions)
    }
}

/** The success shape: success true and a message. */
fun success(message: String = ""): JSONObject = JSONObject().put("success", true).put("message", message)

/** A refusal thrown inside a handler; [handled] turns it into the failure shape. */
class Refused(message: String) : Exception(message)

fun refuse(message: String): Nothing = throw Refused(message)

/** Wraps a handler so that a [refuse] anywhere in it answers `{"success": false, "message": ...}`. */
fun handled(handler: StubAction): StubAction = { request ->
    try {
        handler(request)
    } catch (e: Refused) {
        failure(e.message.orEmpty())
    }
}

/** A trimmed string field that must not be blank. */
fun JSONObject.required(key: String): String =
    optString(key).trim().ifBlank { refuse("$key wajib diisi.") }

/** A list field sent as a JSON array or as a string holding one (the clients send both); else empty. */
fun JSONObject.arrayField(key: String): JSONArray = when (val value = opt(key)) {
    is JSONArray -> value
    is String -> runCatching { JSONArray(value.ifBlank { "[]" }) }.getOrDefault(JSONArray())
    else -> JSONArray()
}

fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

/** A deep copy, so an answer never shares objects with the store. */
fun JSONObject.copy(): JSONObject = JSONObject(toString())

fun List<JSONObject>.toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it.copy()) } }
