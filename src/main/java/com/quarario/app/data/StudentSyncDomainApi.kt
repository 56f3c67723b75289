/*
 * Sends student change sets to a remote sync endpoint and pulls server changes back, using JSON
 * over HTTPS POST. Both pushChanges and pullChanges read the active school account first and build
 * an action payload. They then hand it to postJsonWithFailover, which walks the candidate
 * endpoints from endpointCandidates and calls postJson for each attempt. The reply body is mapped
 * back into response DTOs by the file-level JSONArray and JSONObject converters at the bottom.
 * Every failure path becomes a response with ok = false and a message, so callers get a result
 * object rather than an exception from these steps.
 */
package com.quarario.app.data

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no mutable state of its own; the school account and sync settings are re-read from the two
 * stores on every call, so a changed URL or schoolId takes effect on the next push or pull.
 */
class StudentSyncDomainApi(
    private val schoolAccountStore: SchoolAccountStore,
    private val syncSettingsStore: SyncSettingsStore
) : StudentSyncApi {

    /**
     * Returns before any network work when the trimmed schoolId is blank. A null from
     * postJsonWithFailover means no attempt produced an HTTP response at all. A non-2xx last
     * response is still parsed here, so its own "ok" or "success" field decides the outcome.
     */
    override suspend fun pushChanges(request: StudentSyncPushRequest): StudentSyncPushResponse {
        val account = schoolAccountStore.getSchoolAccount()
        val schoolId = account.schoolId.trim()
        if (schoolId.isBlank()) {
            return StudentSyncPushResponse(ok = false, message = "schoolId aktif kosong.")
        }

        val payload = JSONObject()
            .put("action", ACTION_PUSH)
            .put("schoolId", schoolId)
            .put("deviceId", request.deviceId)
            .put("changes", request.changes.toJsonArray())
            .toString()

        val response = postJsonWithFailover(payload)
            ?: return StudentSyncPushResponse(
                ok = false,
                message = "Tidak dapat terhubung ke endpoint sinkronisasi siswa."
            )

        val json = runCatching { JSONObject(response.body) }.getOrNull()
            ?: return StudentSyncPushResponse(
                ok = false,
                message = "Respons sinkronisasi siswa tidak valid."
            )

        // "ok" wins when present; otherwise "success" is used; if neither key exists the result is
        // false. Missing "mappings" or "conflicts" arrays become empty lists, and a blank message
        // becomes null.
        return StudentSyncPushResponse(
            ok = json.optBoolean("ok", json.optBoolean("success", false)),
            mappings = json.optJSONArray("mappings").toMappings(),
            conflicts = json.optJSONArray("conflicts").toConflicts(),
            message = json.optString("message").takeIf { it.isNotBlank() }
        )
    }

    /**
     * Same flow as pushChanges, but the payload asks for changes after the given since value. The
     * limit is clamped before sending: 0 becomes 1, 5000 becomes 1000.
     */
    override suspend fun pullChanges(since: Long, limit: Int): StudentSyncPullResponse {
        val account = schoolAccountStore.getSchoolAccount()
        val schoolId = account.schoolId.trim()
        if (schoolId.isBlank()) {
            return StudentSyncPullResponse(ok = false, message = "schoolId aktif kosong.")
        }

        val payload = JSONObject()
            .put("action", ACTION_PULL)
            .put("schoolId", schoolId)
            .put("since", since)
            .put("limit", limit.coerceIn(1, 1000))
            .toString()

        val response = postJsonWithFailover(payload)
            ?: return StudentSyncPullResponse(
                ok = false,
                message = "Tidak dapat terhubung ke endpoint sinkronisasi siswa."
            )

        val json = runCatching { JSONObject(response.body) }.getOrNull()
            ?: return StudentSyncPullResponse(
                ok = false,
                message = "Respons sinkronisasi siswa tidak valid."
            )

        // The has() checks make nextSince, serverTime and hasMore null when the key is absent, so
        // callers can tell "not sent" apart from 0 or false.
        return StudentSyncPullResponse(
            ok = json.optBoolean("ok", json.optBoolean("success", false)),
            changes = json.optJSONArray("changes").toChanges(),
            nextSince = json.takeIf { it.has("nextSince") }?.optLong("nextSince"),
            serverTime = json.takeIf { it.has("serverTime") }?.optLong("serverTime"),
            hasMore = json.takeIf { it.has("hasMore") }?.optBoolean("hasMore"),
            message = json.optString("message").takeIf { it.isNotBlank() }
        )
    }

    /**
     * Order sets failover priority: the settings URL, then the account URL, then the built-in
     * default. Each entry is normalized first, so blanks drop out and entries that differ only in
     * letter case collapse to the first occurrence. With both stored URLs blank, only the default
     * is left.
     */
    internal suspend fun endpointCandidates(): List<String> {
        val account = schoolAccountStore.getSchoolAccount()
        val settings = syncSettingsStore.getSettings()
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

    // Tries each endpoint several times; falls back to the last non-null response. The attendance
    // domains' client posts through here too, so both use the same endpoints.
    internal suspend fun postJsonWithFailover(payload: String): HttpResponse? {
        // Attempts run back to back with no delay, and the same payload is re-sent each time. With
        // three distinct endpoints that is up to 9 POSTs, each bounded by the connect and read
        // timeouts. The first 2xx response ends the loop at once; a non-2xx reply is kept but the
        // next attempt still runs.
        val endpoints = endpointCandidates()
        var lastResponse: HttpResponse? = null
        endpoints.forEach { endpoint ->
            repeat(MAX_RETRY_PER_ENDPOINT) {
                val response = postJson(endpoint, payload)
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

    /**
     * A null result means the URL could not be opened or the exchange threw, for example a
     * malformed URL, a timeout or a refused connection.
     */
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
            null
        } ?: return null

        // Any HTTP status, including 4xx or 5xx, yields a response object. The body comes from the
        // error stream for non-2xx, and a missing stream gives an empty body. The reader uses the
        // platform default charset, unlike the UTF-8 writer.
        return runCatching {
            connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(payload) }
            val status = connection.responseCode
            val stream = if (status in 200..299) connection.inputStream else connection.errorStream
            val body = stream?.use { BufferedReader(InputStreamReader(it)).readText() }.orEmpty()
            HttpResponse(statusCode = status, body = body)
        }.getOrElse {
            null
        }.also {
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

    /**
     * Carries the raw status and body, so failover can remember a non-2xx reply while still trying
     * later attempts.
     */
    internal data class HttpResponse(
        val statusCode: Int,
        val body: String
    ) {
        val isSuccessful: Boolean
            get() = statusCode in 200..299
    }

    /**
     * The connect and read timeouts are in milliseconds and apply per attempt.
     * MAX_RETRY_PER_ENDPOINT counts total attempts per endpoint, not extra retries.
     */
    private companion object {
        private const val DEFAULT_DOMAIN_FINANCE_ENDPOINT = "https://sync-api.example/app/index.php"
        private const val ACTION_PUSH = "syncStudentsPush"
        private const val ACTION_PULL = "syncStudentsPull"
        private const val CONNECT_TIMEOUT_MS = 15_000
        private const val READ_TIMEOUT_MS = 20_000
        private const val MAX_RETRY_PER_ENDPOINT = 3
    }
}

/**
 * Serializes each change in list order. The "student" key is added only when the change carries a
 * student, so deletions without a record omit it entirely.
 */
private fun List<StudentChangeDto>.toJsonArray(): JSONArray =
    JSONArray().apply {
        this@toJsonArray.forEach { dto ->
            put(
                JSONObject()
                    .put("localId", dto.localId)
                    .put("serverId", dto.serverId)
                    .put("operation", dto.operation)
                    .put("updatedAt", dto.updatedAt)
                    .put("deletedAt", dto.deletedAt)
                    .put("syncStatus", dto.syncStatus)
                    .also { obj -> dto.student?.let { obj.put("student", it.toJson()) } }
            )
        }
    }

/**
 * Mirrors toStudentDto field for field, using the same key names the pull parser reads back.
 */
private fun StudentDto.toJson(): JSONObject =
    JSONObject()
        .put("serverId", serverId)
        .put("localId", localId)
        .put("id", id)
        .put("nama", nama)
        .put("nipd", nipd)
        .put("jk", jk)
        .put("nisn", nisn)
        .put("tempatLahir", tempatLahir)
        .put("tanggalLahir", tanggalLahir)
        .put("nik", nik)
        .put("agama", agama)
        .put("alamat", alamat)
        .put("rt", rt)
        .put("rw", rw)
        .put("dusun", dusun)
        .put("kelurahan", kelurahan)
        .put("kecamatan", kecamatan)
        .put("kodePos", kodePos)
        .put("hp", hp)
        .put("email", email)
        .put("namaAyah", namaAyah)
        .put("tahunLahirAyah", tahunLahirAyah)
        .put("pendidikanAyah", pendidikanAyah)
        .put("pekerjaanAyah", pekerjaanAyah)
        .put("penghasilanAyah", penghasilanAyah)
        .put("nikAyah", nikAyah)
        .put("namaIbu", namaIbu)
        .put("tahunLahirIbu", tahunLahirIbu)
        .put("pendidikanIbu", pendidikanIbu)
        .put("pekerjaanIbu", pekerjaanIbu)
        .put("penghasilanIbu", penghasilanIbu)
        .put("nikIbu", nikIbu)
        .put("namaWali", namaWali)
        .put("rombel", rombel)
        .put("noKk", noKk)
        .put("sekolahAsal", sekolahAsal)
        .put("updatedAt", updatedAt)
        .put("deletedAt", deletedAt)
        .put("syncStatus", syncStatus)
        .put("lastSyncedAt", lastSyncedAt)
        .put("isDeleted", isDeleted)

/**
 * Skips array entries that are not objects. Missing localId or serverId become empty strings, not
 * null, while a blank status becomes null.
 */
private fun JSONArray?.toMappings(): List<LocalServerMappingDto> {
    if (this == null) return emptyList()
    val result = mutableListOf<LocalServerMappingDto>()
    for (idx in 0 until length()) {
        val obj = optJSONObject(idx) ?: continue
        result.add(
            LocalServerMappingDto(
                localId = obj.optString("localId"),
                serverId = obj.optString("serverId"),
                status = obj.optString("status").takeIf { it.isNotBlank() }
            )
        )
    }
    return result
}

/**
 * Missing timestamps read as 0 through optLong, so a conflict without serverUpdatedAt or
 * clientUpdatedAt cannot be told apart from one stamped 0.
 */
private fun JSONArray?.toConflicts(): List<ConflictDto> {
    if (this == null) return emptyList()
    val result = mutableListOf<ConflictDto>()
    for (idx in 0 until length()) {
        val obj = optJSONObject(idx) ?: continue
        result.add(
            ConflictDto(
                localId = obj.optString("localId"),
                serverId = obj.optString("serverId"),
                reason = obj.optString("reason"),
                serverUpdatedAt = obj.optLong("serverUpdatedAt"),
                clientUpdatedAt = obj.optLong("clientUpdatedAt")
            )
        )
    }
    return result
}

/**
 * Non-object entries are skipped. serverId and syncStatus turn blank into null, but localId and
 * operation stay as possibly empty strings. deletedAt is null when the key is missing or JSON
 * null.
 */
private fun JSONArray?.toChanges(): List<StudentChangeDto> {
    if (this == null) return emptyList()
    val result = mutableListOf<StudentChangeDto>()
    for (idx in 0 until length()) {
        val obj = optJSONObject(idx) ?: continue
        val studentObj = obj.optJSONObject("student")
        result.add(
            StudentChangeDto(
                localId = obj.optString("localId"),
                serverId = obj.optString("serverId").takeIf { it.isNotBlank() },
                operation = obj.optString("operation"),
                updatedAt = obj.optLong("updatedAt"),
                deletedAt = if (obj.isNull("deletedAt")) null else obj.optLong("deletedAt"),
                syncStatus = obj.optString("syncStatus").takeIf { it.isNotBlank() },
                student = studentObj?.toStudentDto()
            )
        )
    }
    return result
}

/**
 * Every optional text field maps blank to null, but nama stays a string, possibly empty. isDeleted
 * is null only when the key is absent, and updatedAt defaults to 0 when missing.
 */
private fun JSONObject.toStudentDto(): StudentDto =
    StudentDto(
        serverId = optString("serverId").takeIf { it.isNotBlank() },
        localId = optString("localId").takeIf { it.isNotBlank() },
        id = optString("id").takeIf { it.isNotBlank() },
        nama = optString("nama"),
        nipd = optString("nipd").takeIf { it.isNotBlank() },
        jk = optString("jk").takeIf { it.isNotBlank() },
        nisn = optString("nisn").takeIf { it.isNotBlank() },
        tempatLahir = optString("tempatLahir").takeIf { it.isNotBlank() },
        tanggalLahir = optString("tanggalLahir").takeIf { it.isNotBlank() },
        nik = optString("nik").takeIf { it.isNotBlank() },
        agama = optString("agama").takeIf { it.isNotBlank() },
        alamat = optString("alamat").takeIf { it.isNotBlank() },
        rt = optString("rt").takeIf { it.isNotBlank() },
        rw = optString("rw").takeIf { it.isNotBlank() },
        dusun = optString("dusun").takeIf { it.isNotBlank() },
        kelurahan = optString("kelurahan").takeIf { it.isNotBlank() },
        kecamatan = optString("kecamatan").takeIf { it.isNotBlank() },
        kodePos = optString("kodePos").takeIf { it.isNotBlank() },
        hp = optString("hp").takeIf { it.isNotBlank() },
        email = optString("email").takeIf { it.isNotBlank() },
        namaAyah = optString("namaAyah").takeIf { it.isNotBlank() },
        tahunLahirAyah = optString("tahunLahirAyah").takeIf { it.isNotBlank() },
        pendidikanAyah = optString("pendidikanAyah").takeIf { it.isNotBlank() },
        pekerjaanAyah = optString("pekerjaanAyah").takeIf { it.isNotBlank() },
        penghasilanAyah = optString("penghasilanAyah").takeIf { it.isNotBlank() },
        nikAyah = optString("nikAyah").takeIf { it.isNotBlank() },
        namaIbu = optString("namaIbu").takeIf { it.isNotBlank() },
        tahunLahirIbu = optString("tahunLahirIbu").takeIf { it.isNotBlank() },
        pendidikanIbu = optString("pendidikanIbu").takeIf { it.isNotBlank() },
        pekerjaanIbu = optString("pekerjaanIbu").takeIf { it.isNotBlank() },
        penghasilanIbu = optString("penghasilanIbu").takeIf { it.isNotBlank() },
        nikIbu = optString("nikIbu").takeIf { it.isNotBlank() },
        namaWali = optString("namaWali").takeIf { it.isNotBlank() },
        rombel = optString("rombel").takeIf { it.isNotBlank() },
        noKk = optString("noKk").takeIf { it.isNotBlank() },
        sekolahAsal = optString("sekolahAsal").takeIf { it.isNotBlank() },
        updatedAt = optLong("updatedAt"),
        deletedAt = if (isNull("deletedAt")) null else optLong("deletedAt"),
        syncStatus = optString("syncStatus").takeIf { it.isNotBlank() },
        lastSyncedAt = if (isNull("lastSyncedAt")) null else optLong("lastSyncedAt"),
        isDeleted = if (has("isDeleted")) optBoolean("isDeleted") else null
    )
