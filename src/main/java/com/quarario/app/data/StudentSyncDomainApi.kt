package com.quarario.app.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONObject

class StudentSyncDomainApi(
    private val schoolAccountStore: SchoolAccountStore,
    private val syncSettingsStore: SyncSettingsStore
) : StudentSyncApi {

    override suspend fun pushChanges(request: StudentSyncPushRequest): StudentSyncPushResponse {
        val account = schoolAccountStore.getSchoolAccount()
        val schoolId = account.schoolId.trim()
        // A blank schoolId fails before any network call.
        if (schoolId.isBlank()) {
            return StudentSyncPushResponse(success = false, message = "schoolId aktif kosong.")
        }

        val payload = JSONObject()
            .put("action", ACTION_PUSH)
            .put("schoolId", schoolId)
            .put("deviceId", request.deviceId)
            .put("changes", toJsonArray(request.changes))
            .toString()

        val response = postJsonWithFailover(payload)
            ?: return StudentSyncPushResponse(
                success = false,
                message = "Tidak dapat terhubung ke endpoint sinkronisasi siswa."
            )

        // A non-2xx reply with a JSON body is still parsed, so its "message" reaches the caller.
        val json = runCatching { JSONObject(response.body) }.getOrNull()
            ?: return StudentSyncPushResponse(
                success = false,
                message = "Respons sinkronisasi siswa tidak valid."
            )

        return StudentSyncPushResponse(
            success = json.optBoolean("ok", json.optBoolean("success", false)),
            mappings = toMappings(json.optJSONArray("mappings")),
            conflicts = toConflicts(json.optJSONArray("conflicts")),
            message = json.optString("message").takeIf { it.isNotBlank() }
        )
    }

    override suspend fun pullChanges(since: Long, limit: Int): StudentSyncPullResponse {
        val account = schoolAccountStore.getSchoolAccount()
        val schoolId = account.schoolId.trim()
        if (schoolId.isBlank()) {
            return StudentSyncPullResponse(success = false, message = "schoolId aktif kosong.")
        }

        val payload = JSONObject()
            .put("action", ACTION_PULL)
            .put("schoolId", schoolId)
            .put("since", since)
            .put("limit", limit.coerceIn(1, 1000))
            .toString()

        val response = postJsonWithFailover(payload)
            ?: return StudentSyncPullResponse(
                success = false,
                message = "Tidak dapat terhubung ke endpoint sinkronisasi siswa."
            )

        val json = runCatching { JSONObject(response.body) }.getOrNull()
            ?: return StudentSyncPullResponse(
                success = false,
                message = "Respons sinkronisasi siswa tidak valid."
            )

        return StudentSyncPullResponse(
            success = json.optBoolean("ok", json.optBoolean("success", false)),
            changes = toChanges(json.optJSONArray("changes")),
            nextSince = json.takeIf { it.has("nextSince") }?.optLong("nextSince"),
            serverTime = json.takeIf { it.has("serverTime") }?.optLong("serverTime"),
            hasMore = json.takeIf { it.has("hasMore") }?.optBoolean("hasMore"),
            message = json.optString("message").takeIf { it.isNotBlank() }
        )
    }

    private suspend fun endpointCandidates(): List<String> {
        val account = schoolAccountStore.getSchoolAccount()
        val settings = syncSettingsStore.getSettings()
        // The order sets the priority: settings URL, then account URL, then the default. Blank
        // entries are dropped, and case-insensitive duplicates keep their first position.
        return listOf(
            settings.domainApiUrl.trim(),
            account.financeApiUrl.trim(),
            DEFAULT_DOMAIN_FINANCE_ENDPOINT,
            DEFAULT_DOMAIN_FINANCE_ENDPOINT.trim()
        )
            .map { normalizeEndpoint(it) }
            .filter { it.isNotBlank() }
            .distinctBy { it.lowercase(Locale.ROOT) }
    }

    // Tries each endpoint several times; falls back to the last non-null response.
    private suspend fun postJsonWithFailover(payload: String): HttpResponse? {
        val endpoints = endpointCandidates()
        var lastResponse: HttpResponse? = null
        endpoints.forEach { endpoint ->
            repeat(MAX_RETRY_PER_ENDPOINT) {
                val response = postJson(endpoint, payload)
                // A non-2xx reply is kept but retried. A null from a network error never replaces
                // an earlier HTTP reply, so the caller still gets a server error body. With three
                // distinct endpoints, up to 9 attempts are made.
                if (response != null && response.isSuccessful) {
                    return response
                }
                if (response != null) {
                    lastResponse = response
                }
            }
        }
        return lastResponse
    }

    private fun postJson(endpoint: String, payload: String): HttpResponse? {
        val connection = runCatching {
            (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
        }.getOrElse {
            // A malformed URL counts as a failed attempt, not a thrown error.
            null
        } ?: return null

        return runCatching {
            connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(payload) }
            val status = connection.responseCode
            // Non-2xx bodies come from errorStream, which can be null. In that case the body is an
            // empty string.
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.use { BufferedReader(InputStreamReader(it)).readText() }.orEmpty()
            HttpResponse(statusCode = status, body = body)
        }.getOrElse {
            null
        }.also {
            // Runs on both success and failure, so every attempt releases its connection.
            connection.disconnect()
        }
    }

    private fun normalizeEndpoint(raw: String): String {
        val value = raw.trim()
        if (value.isBlank()) return ""

        val https = when {
            value.startsWith("http://", ignoreCase = true) ->
                value.replaceFirst("http://", "https://", ignoreCase = true)

            value.startsWith("https://", ignoreCase = true) -> value
            else -> "https://$value"
        }

        return ensureIndexPhp(https)
    }

    private fun ensureIndexPhp(url: String): String {
        val hasIndex = url.contains("/app/public/index.php", ignoreCase = true) ||
            url.contains("/app/index.php", ignoreCase = true)
        return if (hasIndex) url else "${url.trimEnd('/')}/app/index.php"
    }

    private data class HttpResponse(
        val statusCode: Int,
        val body: String
    ) {
        val isSuccessful: Boolean
            get() = statusCode in 200..299
    }

    private companion object {
        private const val DEFAULT_DOMAIN_FINANCE_ENDPOINT = "https://sync-api.example/app/index.php"
        private const val ACTION_PUSH = "syncStudentsPush"
        private const val ACTION_PULL = "syncStudentsPull"
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 20_000
        private const val MAX_RETRY_PER_ENDPOINT = 3
    }
}
