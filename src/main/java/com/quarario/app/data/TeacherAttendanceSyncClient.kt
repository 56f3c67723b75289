package com.quarario.app.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Staff and prayer attendance on the domain backend, reached the same way as the teaching-schedule
 * client: the domain setting, then the account URL, then the fallback.
 */
class TeacherAttendanceSyncClient(context: Context) {
    private val schoolAccountStore = SchoolAccountStore(context.applicationContext)
    private val syncSettingsStore = SyncSettingsStore(context.applicationContext)

    suspend fun isConfigured(): Boolean = endpointCandidates().isNotEmpty()

    /**
     * syncedIds lists the attendanceIds the server accepted; success is false when no endpoint
     * answered.
     */
    suspend fun upsertAttendance(items: List<TeacherAttendanceEntity>): TeacherAttendanceSyncResult {
        if (items.isEmpty()) return TeacherAttendanceSyncResult(success = true, syncedIds = emptySet())
        val payload = JSONObject()
            .put("action", "upsertTeacherAttendance")
            .put("schoolId", items.first().schoolId)
            .put("attendance", JSONArray().apply { items.forEach { put(it.toJson()) } })
        val response = post(payload)
            ?: return TeacherAttendanceSyncResult(success = false, syncedIds = emptySet())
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
        if (teacherUsername != null) payload.put("teacherUsername", teacherUsername)
        val array = post(payload)?.optJSONArray("attendance") ?: return emptyList()
        return array.objects().mapNotNull { item ->
            val attendanceId = item.optString("attendanceId").trim()
            if (attendanceId.isBlank()) return@mapNotNull null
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
        val array = post(payload)?.optJSONArray("prayerAttendance") ?: return emptyList()
        return array.objects().mapNotNull { item ->
            val prayerAttendanceId = item.optString("prayerAttendanceId").trim()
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
        return (0 until array.length()).map { array.optString(it).trim() }.filter { it.isNotBlank() }.toSet()
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).mapNotNull { optJSONObject(it) }

    /**
     * Tries endpoints in order and returns the first accepted response, or null when all fail.
     */
    private suspend fun post(payload: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
        endpointCandidates().forEach { endpoint ->
            val result = postTo(endpoint, payload.toString())
            if (result != null) return@withContext result
        }
        null
    }

    private suspend fun endpointCandidates(): List<String> {
        val account = schoolAccountStore.getSchoolAccount()
        val settings = syncSettingsStore.getSettings()
        return listOf(
            settings.domainApiUrl,
            account.financeApiUrl,
            "https://sync.example/app/index.php"
        )
            .map { normalizeEndpoint(it) }
            .filter { it.isNotBlank() }
            .distinct()
    }

    /**
     * Returns null on any error, a non-2xx status, or a body whose "success" is not true.
     */
    private fun postTo(endpoint: String, body: String): JSONObject? {
        val connection = runCatching {
            (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12000
                readTimeout = 18000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
        }.getOrNull() ?: return null

        return try {
            connection.outputStream.bufferedWriter().use { it.write(body) }
            if (connection.responseCode !in 200..299) return null
            val raw = connection.inputStream.bufferedReader().use { it.readText() }
            JSONObject(raw).takeIf { it.optBoolean("success", false) }
        } catch (_: Throwable) {
            null
        } finally {
            connection.disconnect()
        }
    }

    // Forces https and appends the API entry path unless one is already present.
    private fun normalizeEndpoint(raw: String): String {
        var value = raw.trim()
        if (value.isBlank()) return ""
        if (!value.startsWith("https://", ignoreCase = true)) {
            value = if (value.startsWith("http://", ignoreCase = true)) {
                "https://" + value.substringAfter("://")
            } else {
                "https://$value"
            }
        }
        return if (!value.contains("/app/index.php", ignoreCase = true) &&
            !value.contains("/app/public/index.php", ignoreCase = true)
        ) {
            value.trimEnd('/') + "/app/index.php"
        } else {
            value
        }
    }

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
