/*
 * Sends teaching schedule records to a remote JSON endpoint and reads them back. Both upsert and
 * list build a payload with an "action" field and hand it to post. post tries each candidate
 * endpoint in order on the IO dispatcher and returns the first response that is 2xx and reports
 * success. Candidates come from the stored sync settings and school account, then fixed fallbacks,
 * each normalized and deduplicated. A null from post means every candidate failed, and list passes
 * that on as null so callers can tell a failure from an empty schedule.
 */
package com.quarario.app.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class TeachingScheduleSyncClient(context: Context) {
    private val schoolAccountStore = SchoolAccountStore(context.applicationContext)
    private val syncSettingsStore = SyncSettingsStore(context.applicationContext)

    suspend fun upsert(items: List<TeachingScheduleEntity>): Boolean {
        // An empty batch counts as success without any network call.
        if (items.isEmpty()) return true
        // The whole batch is sent under the first item's schoolId, so callers should group items
        // by school before calling.
        val payload = JSONObject()
            .put("action", "upsertTeachingSchedules")
            .put("schoolId", items.first().schoolId)
            .put("schedules", JSONArray().apply { items.forEach { put(it.toJson()) } })
        // True only when some endpoint answered and its success flag is true.
        return post(payload)?.optBoolean("success", false) == true
    }

    suspend fun list(schoolId: String): List<TeachingScheduleEntity>? {
        // A blank schoolId yields an empty list, not null, and never contacts the server.
        if (schoolId.isBlank()) return emptyList()
        val payload = JSONObject()
            .put("action", "listTeachingSchedules")
            .put("schoolId", schoolId)
            .put("includeInactive", true)
        val response = post(payload) ?: return null
        if (!response.optBoolean("success", false)) return null

        // A successful response without a "schedules" array is treated as no schedules.
        val array = response.optJSONArray("schedules") ?: JSONArray()
        return buildList {
            for (i in 0 until array.length()) {
                // Entries that are not objects, or lack a non-blank id, are skipped rather than
                // failing the whole list.
                val item = array.optJSONObject(i) ?: continue
                val id = item.optString("id").trim()
                if (id.isBlank()) continue
                // Missing fields fall back to defaults. For example, {"id":"a","periodStart":3}
                // gives dayOfWeek 1 and periodEnd 3, the timestamps become now, and schoolId
                // becomes the requested one.
                add(
                    TeachingScheduleEntity(
                        id = id,
                        schoolId = item.optString("schoolId", schoolId).trim().ifBlank { schoolId },
                        teacherUsername = item.optString("teacherUsername").trim(),
                        teacherName = item.optString("teacherName").trim(),
                        dayOfWeek = item.optInt("dayOfWeek", 1),
                        periodStart = item.optInt("periodStart", 1),
                        periodEnd = item.optInt("periodEnd", item.optInt("periodStart", 1)),
                        startTime = item.optString("startTime", "07:00").trim(),
                        endTime = item.optString("endTime", "07:40").trim(),
                        subjectName = item.optString("subjectName").trim(),
                        className = item.optString("className").trim(),
                        classroom = item.optString("classroom").trim(),
                        groupName = item.optString("groupName").trim(),
                        academicYear = item.optString("academicYear").trim(),
                        semester = item.optString("semester").trim(),
                        source = item.optString("source", "SERVER").trim(),
                        isActive = item.optBoolean("isActive", true),
                        updatedAt = item.optLong("updatedAt", System.currentTimeMillis()),
                        createdAt = item.optLong("createdAt", System.currentTimeMillis())
                    )
                )
            }
        }
    }

    /**
     * The first endpoint that returns a non-null result wins, and later candidates are not tried.
     */
    private suspend fun post(payload: JSONObject): JSONObject? = withContext(Dispatchers.IO) {
        endpointCandidates().forEach { endpoint ->
            val result = postTo(endpoint, payload.toString())
            if (result != null) return@withContext result
        }
        null
    }

    /**
     * The list order is the priority order: the domain setting, then the account's financeApiUrl,
     * then the fixed fallbacks. Blank inputs normalize to "" and are dropped, and distinct removes
     * repeats after normalization.
     */
    private suspend fun endpointCandidates(): List<String> {
        val account = schoolAccountStore.getSchoolAccount()
        val settings = syncSettingsStore.getSettings()
        return listOf(
            settings.domainApiUrl,
            account.financeApiUrl,
            "https://sync.example/app/index.php",
            "https://sync.example/app/index.php"
        )
            .map { normalizeEndpoint(it) }
            .filter { it.isNotBlank() }
            .distinct()
    }

    /**
     * Returns null on a malformed URL, a non-2xx status, a missing stream, an unparseable body, a
     * false success flag or any thrown error. That lets post move on to the next candidate.
     */
    private fun postTo(endpoint: String, body: String): JSONObject? {
        val connection = runCatching {
            (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Connect and read timeouts are 12 and 18 seconds, so one dead endpoint can delay
                // the fallbacks by up to about half a minute.
                connectTimeout = 12000
                readTimeout = 18000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
        }.getOrNull() ?: return null

        return try {
            connection.outputStream.bufferedWriter().use { it.write(body) }
            val stream = if (connection.responseCode in 200..299) {
                connection.inputStream
            } else {
                // On a non-2xx status the error body is still read, but takeIf below discards it.
                connection.errorStream
            } ?: return null
            val raw = stream.bufferedReader().use { it.readText() }
            JSONObject(raw).takeIf { connection.responseCode in 200..299 && it.optBoolean("success", false) }
        } catch (_: Throwable) {
            null
        } finally {
            // Disconnect runs on every path, including failures after the connection was opened.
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
        // The path check is a case-insensitive substring match anywhere in the value, not just at
        // the end.
        return if (!value.contains("/app/index.php", ignoreCase = true) &&
            !value.contains("/app/public/index.php", ignoreCase = true)
        ) {
            value.trimEnd('/') + "/app/index.php"
        } else {
            value
        }
    }

    /**
     * These keys match the ones list reads, so a record sent by upsert comes back with the same
     * field values.
     */
    private fun TeachingScheduleEntity.toJson(): JSONObject = JSONObject()
        .put("id", id)
        .put("schoolId", schoolId)
        .put("teacherUsername", teacherUsername)
        .put("teacherName", teacherName)
        .put("dayOfWeek", dayOfWeek)
        .put("periodStart", periodStart)
        .put("periodEnd", periodEnd)
        .put("startTime", startTime)
        .put("endTime", endTime)
        .put("subjectName", subjectName)
        .put("className", className)
        .put("classroom", classroom)
        .put("groupName", groupName)
        .put("academicYear", academicYear)
        .put("semester", semester)
        .put("source", source)
        .put("isActive", isActive)
        .put("updatedAt", updatedAt)
        .put("createdAt", createdAt)
}
