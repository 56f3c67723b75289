/*
 * Sends and fetches teacher attendance and prayer attendance as JSON actions through
 * StudentSyncDomainApi's failover post. Each upsert packs all items into one request under the
 * first item's schoolId and returns the ids the server reports as synced. Each list call turns the
 * returned array into entities marked synced and skips items that have no id. All calls go through
 * the private post helper, which turns a transport failure, a non-2xx status, an unparsable body
 * or a missing success flag into null; the callers then report failure or return an empty list.
 */
package com.quarario.app.data

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * Staff and prayer attendance on the domain backend: the domain setting, then the account URL,
 * then the fallback.
 */
class TeacherAttendanceSyncClient(context: Context) {
    // Posts through the student sync's HTTP code, so it uses the same endpoints and retries.
    private val transport = StudentSyncDomainApi(
        SchoolAccountStore(context.applicationContext),
        SyncSettingsStore(context.applicationContext)
    )

    /**
     * True when the transport has at least one endpoint candidate; no request is sent.
     */
    suspend fun isConfigured(): Boolean = transport.endpointCandidates().isNotEmpty()

    /**
     * syncedIds lists the attendanceIds the server accepted; success is false when no endpoint
     * answered.
     */
    suspend fun upsertAttendance(items: List<TeacherAttendanceEntity>): TeacherAttendanceSyncResult {
        // Empty input counts as success without a request, so callers can call this
        // unconditionally.
        if (items.isEmpty()) return TeacherAttendanceSyncResult(success = true, syncedIds = emptySet())
        // Only the first item's schoolId is sent, so every item in the batch goes under that one
        // school id.
        val payload = JSONObject()
            .put("action", "upsertTeacherAttendance")
            .put("schoolId", items.first().schoolId)
            .put("attendance", JSONArray().apply { items.forEach { put(it.toJson()) } })
        val response = post(payload)
            ?: return TeacherAttendanceSyncResult(success = false, syncedIds = emptySet())
        // success is true even when syncedIds is empty or covers only some items; callers compare
        // the ids to know which rows were accepted.
        return TeacherAttendanceSyncResult(success = true, syncedIds = response.syncedIds())
    }

    suspend fun upsertPrayerAttendance(items: List<PrayerAttendanceEntity>): PrayerAttendanceSyncResult {
        if (items.isEmpty()) return PrayerAttendanceSyncResult(success = true, syncedIds = emptySet())
        val payload = JSONObject()
            .put("action", "upsertPrayerAttendance")
            .put("schoolId", items.first().schoolId)
            .put("prayerAttendance", JSONArray().apply { items.forEach { put(it.toJson()) } })
        val response = post(payload)
            ?: return PrayerAttendanceSyncResult(success = false, syncedIds = emptySet())
        return PrayerAttendanceSyncResult(success = true, syncedIds = response.syncedIds())
    }

    /**
     * A null teacherUsername lists the whole school. Rows come back marked synced; a failed call
     * gives an empty list.
     */
    suspend fun listAttendance(schoolId: String, teacherUsername: String?): List<TeacherAttendanceEntity> {
        val payload = JSONObject()
            .put("action", "listTeacherAttendance")
            .put("schoolId", schoolId)
        // Leaving the key out, rather than sending it blank, is what asks for the whole school.
        if (teacherUsername != null) payload.put("teacherUsername", teacherUsername)
        // A reply without an "attendance" array is treated like a failed call.
        val array = post(payload)?.optJSONArray("attendance") ?: return emptyList()
        return array.objects().mapNotNull { item ->
            val attendanceId = item.optString("attendanceId").trim()
            // Items without an attendanceId are dropped, since that id is what identifies the row.
            if (attendanceId.isBlank()) return@mapNotNull null
            // Absent keys take the defaults given: status PRESENT, type CHECK_IN, platform
            // ANDROID, coordinates 0.0, timestamps 0; a blank schoolId in the item falls back to
            // the requested one.
            TeacherAttendanceEntity(
                attendanceId = attendanceId,
                teacherName = item.optString("teacherName"),
                teacherUsername = item.optString("teacherUsername"),
                teacherRole = item.optString("teacherRole"),
                schoolId = item.optString("schoolId").ifBlank { schoolId },
                status = item.optString("status", "PRESENT"),
                attendanceType = item.optString("attendanceType", "CHECK_IN"),
                activityNote = item.optString("activityNote"),
                attendanceDate = item.optString("attendanceDate"),
                latitude = item.optDouble("latitude", 0.0),
                longitude = item.optDouble("longitude", 0.0),
                locationLabel = item.optString("locationLabel"),
                photoBase64 = item.optString("photoBase64"),
                timestamp = item.optLong("timestamp"),
                updatedAtMs = item.optLong("updatedAtMs"),
                platform = item.optString("platform", "ANDROID"),
                isSynced = true
            )
        }
    }

    suspend fun listPrayerAttendance(schoolId: String, teacherUsername: String): List<PrayerAttendanceEntity> {
        val payload = JSONObject()
            .put("action", "listPrayerAttendance")
            .put("schoolId", schoolId)
            .put("teacherUsername", teacherUsername)
        // A missing "prayerAttendance" array is treated like a failed call.
        val array = post(payload)?.optJSONArray("prayerAttendance") ?: return emptyList()
        return array.objects().mapNotNull { item ->
            val prayerAttendanceId = item.optString("prayerAttendanceId").trim()
            // Items without a prayerAttendanceId are dropped, as in listAttendance.
            if (prayerAttendanceId.isBlank()) return@mapNotNull null
            PrayerAttendanceEntity(
                prayerAttendanceId = prayerAttendanceId,
                teacherName = item.optString("teacherName"),
                teacherUsername = item.optString("teacherUsername"),
                teacherRole = item.optString("teacherRole"),
                schoolId = item.optString("schoolId").ifBlank { schoolId },
                prayer = item.optString("prayer"),
                status = item.optString("status"),
                attendanceDate = item.optString("attendanceDate"),
                note = item.optString("note"),
                timestamp = item.optLong("timestamp"),
                updatedAtMs = item.optLong("updatedAtMs"),
                isSynced = true
            )
        }
    }

    private fun JSONObject.syncedIds(): Set<String> {
        val array = optJSONArray("syncedIds") ?: return emptySet()
        // Ids are trimmed, and blanks and duplicates dropped: ["a1", " a1 ", ""] gives {"a1"}.
        return (0 until array.length()).map { array.optString(it).trim() }.filter { it.isNotBlank() }.toSet()
    }

    /**
     * Entries that are not JSON objects are skipped rather than failing the whole list.
     */
    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * Null when no endpoint answered, the status is not 2xx, or the body's "success" is not true.
     */
    private suspend fun post(payload: JSONObject): JSONObject? {
        // postJsonWithFailover picks the endpoint; null here means no endpoint gave a response.
        val response = transport.postJsonWithFailover(payload.toString()) ?: return null
        // The body is parsed before the status is checked, but an error status still gives null,
        // because takeIf checks isSuccessful together with the success flag.
        return runCatching { JSONObject(response.body) }.getOrNull()
            ?.takeIf { response.isSuccessful && it.optBoolean("success", false) }
    }

    /**
     * The keys match those the list parser reads, so an uploaded row comes back with the same
     * field names.
     */
    private fun TeacherAttendanceEntity.toJson(): JSONObject = JSONObject()
        .put("attendanceId", attendanceId)
        .put("teacherName", teacherName)
        .put("teacherUsername", teacherUsername)
        .put("teacherRole", teacherRole)
        .put("schoolId", schoolId)
        .put("status", status)
        .put("attendanceType", attendanceType)
        .put("activityNote", activityNote)
        .put("attendanceDate", attendanceDate)
        .put("latitude", latitude)
        .put("longitude", longitude)
        .put("locationLabel", locationLabel)
        .put("photoBase64", photoBase64)
        .put("timestamp", timestamp)
        .put("updatedAtMs", updatedAtMs)
        .put("platform", platform)

    /**
     * Keys match listPrayerAttendance's parser, as with the teacher rows.
     */
    private fun PrayerAttendanceEntity.toJson(): JSONObject = JSONObject()
        .put("prayerAttendanceId", prayerAttendanceId)
        .put("teacherName", teacherName)
        .put("teacherUsername", teacherUsername)
        .put("teacherRole", teacherRole)
        .put("schoolId", schoolId)
        .put("prayer", prayer)
        .put("status", status)
        .put("attendanceDate", attendanceDate)
        .put("note", note)
        .put("timestamp", timestamp)
        .put("updatedAtMs", updatedAtMs)
}
