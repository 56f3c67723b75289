/*
 * Maps ten attendance sync domains onto one generic pull and one generic push. Each builds a JSON
 * payload, sends it through the shared transport in post, and turns the reply into a response
 * object. Pull reads the active school id from the account store, while push takes it from the
 * request. The file-level extensions parse the reply arrays, skipping entries that are not JSON
 * objects and turning nested JSON into plain Kotlin lists and maps. A failed post or unreadable
 * body returns ok=false with the shared connection message rather than throwing.
 */
package com.quarario.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * The ten attendance domains over the backend and endpoints of the student sync. Each call posts
 * one action, "sync<Domain>Push" or "sync<Domain>Pull" (e.g. syncTahfidzSetoranPush), to
 * …/app/index.php with the active school's id, and reads "ok" (or "success") and the lists.
 */
class AttendanceMultiDomainSyncClient(
    private val schoolAccountStore: SchoolAccountStore,
    syncSettingsStore: SyncSettingsStore
) : AttendanceMultiDomainSyncApi {
    /**
     * Every pull and push in this class reaches the network only through this object's
     * postJsonWithFailover, called from post.
     */
    private val transport = StudentSyncDomainApi(schoolAccountStore, syncSettingsStore)

    /**
     * Each pull override only fixes the domain part of the action name; for example pullKbm(0,
     * 100) posts action syncKbmPull with since 0 and limit 100.
     */
    override suspend fun pullAttendanceMaster(since: Long, limit: Int) = pull("AttendanceMaster", since, limit)
    override suspend fun pullStudentAttendance(since: Long, limit: Int) = pull("StudentAttendance", since, limit)
    override suspend fun pullHalaqohGroup(since: Long, limit: Int) = pull("HalaqohGroup", since, limit)
    override suspend fun pullHalaqohMembership(since: Long, limit: Int) = pull("HalaqohMembership", since, limit)
    override suspend fun pullHalaqohTarget(since: Long, limit: Int) = pull("HalaqohTarget", since, limit)
    override suspend fun pullKegiatan(since: Long, limit: Int) = pull("Kegiatan", since, limit)
    override suspend fun pullKehadiran(since: Long, limit: Int) = pull("Kehadiran", since, limit)
    override suspend fun pullKbm(since: Long, limit: Int) = pull("Kbm", since, limit)
    override suspend fun pullHalaqohAttendance(since: Long, limit: Int) = pull("HalaqohAttendance", since, limit)
    override suspend fun pullTahfidzSetoran(since: Long, limit: Int) = pull("TahfidzSetoran", since, limit)

    /**
     * Each push override likewise only picks the domain, so pushKegiatan sends action
     * syncKegiatanPush with the request's changes.
     */
    override suspend fun pushAttendanceMaster(request: AttendanceDomainPushRequest) = push("AttendanceMaster", request)
    override suspend fun pushStudentAttendance(request: AttendanceDomainPushRequest) = push("StudentAttendance", request)
    override suspend fun pushHalaqohGroup(request: AttendanceDomainPushRequest) = push("HalaqohGroup", request)
    override suspend fun pushHalaqohMembership(request: AttendanceDomainPushRequest) = push("HalaqohMembership", request)
    override suspend fun pushHalaqohTarget(request: AttendanceDomainPushRequest) = push("HalaqohTarget", request)
    override suspend fun pushKegiatan(request: AttendanceDomainPushRequest) = push("Kegiatan", request)
    override suspend fun pushKehadiran(request: AttendanceDomainPushRequest) = push("Kehadiran", request)
    override suspend fun pushKbm(request: AttendanceDomainPushRequest) = push("Kbm", request)
    override suspend fun pushHalaqohAttendance(request: AttendanceDomainPushRequest) = push("HalaqohAttendance", request)
    override suspend fun pushTahfidzSetoran(request: AttendanceDomainPushRequest) = push("TahfidzSetoran", request)

    /**
     * The school id is trimmed before the blank check, so an id of only spaces is rejected locally
     * without a request. The limit is clamped to 1..500: 0 becomes 1 and 1000 becomes 500.
     */
    private suspend fun pull(domain: String, since: Long, limit: Int): AttendanceDomainPullResponse {
        val schoolId = schoolAccountStore.getSchoolAccount().schoolId.trim()
        if (schoolId.isBlank()) return AttendanceDomainPullResponse(ok = false, message = "schoolId aktif kosong.")
        val payload = JSONObject()
            .put("action", "sync${domain}Pull")
            .put("schoolId", schoolId)
            .put("since", since)
            .put("limit", limit.coerceIn(1, 500))
        // "ok" is read first and "success" only when "ok" is absent: {"success":true} gives true,
        // while {"ok":false,"success":true} gives false. nextSince, hasMore and serverTime stay
        // null when their key is absent, so a caller can tell a missing cursor from a cursor of 0.
        val json = post(payload) ?: return AttendanceDomainPullResponse(ok = false, message = FAILED_MESSAGE)
        return AttendanceDomainPullResponse(
            ok = json.optBoolean("ok", json.optBoolean("success", false)),
            changes = json.optJSONArray("changes").toChanges(),
            nextSince = json.takeIf { it.has("nextSince") }?.optLong("nextSince"),
            hasMore = json.takeIf { it.has("hasMore") }?.optBoolean("hasMore"),
            message = json.optString("message").takeIf { it.isNotBlank() },
            serverTime = json.takeIf { it.has("serverTime") }?.optLong("serverTime")
        )
    }

    /**
     * Each change becomes one JSON object, and its record map is wrapped with JSONObject's map
     * constructor. The school id comes from the request as given, so the active-school lookup in
     * pull plays no part here.
     */
    private suspend fun push(domain: String, request: AttendanceDomainPushRequest): AttendanceDomainPushResponse {
        val changes = JSONArray()
        request.changes.forEach { change ->
            changes.put(
                JSONObject()
                    .put("localId", change.localId)
                    .put("serverId", change.serverId)
                    .put("operation", change.operation)
                    .put("updatedAt", change.updatedAt)
                    .put("deletedAt", change.deletedAt)
                    .put("record", JSONObject(change.record))
            )
        }
        val payload = JSONObject()
            .put("action", "sync${domain}Push")
            .put("schoolId", request.schoolId)
            .put("changes", changes)
        // A reply is read the same way as in pull. Mappings and conflicts are filtered by the
        // extensions below, so malformed entries are dropped rather than failing the whole push.
        val json = post(payload) ?: return AttendanceDomainPushResponse(ok = false, message = FAILED_MESSAGE)
        return AttendanceDomainPushResponse(
            ok = json.optBoolean("ok", json.optBoolean("success", false)),
            mappings = json.optJSONArray("mappings").toMappings(),
            conflicts = json.optJSONArray("conflicts").toConflicts(),
            message = json.optString("message").takeIf { it.isNotBlank() },
            serverTime = json.takeIf { it.has("serverTime") }?.optLong("serverTime")
        )
    }

    // Null when no endpoint answered or the body is not JSON. A non-2xx JSON body is still read.
    private suspend fun post(payload: JSONObject): JSONObject? {
        // A null response from the transport and a body that fails JSON parsing both collapse to
        // null. Callers then return FAILED_MESSAGE.
        val response = transport.postJsonWithFailover(payload.toString()) ?: return null
        return runCatching { JSONObject(response.body) }.getOrNull()
    }

    private companion object {
        private const val FAILED_MESSAGE = "Tidak dapat terhubung ke endpoint sinkronisasi absensi."
    }
}

/**
 * Entries that are not objects, or that lack either a localId or a serverId after trimming, are
 * skipped. For example [{"localId":"a"}] yields an empty list. A blank status becomes null.
 */
private fun JSONArray?.toMappings(): List<AttendanceDomainMapping> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toMappings.length()) {
            val item = this@toMappings.optJSONObject(index) ?: continue
            val localId = item.optString("localId").trim()
            val serverId = item.optString("serverId").trim()
            if (localId.isBlank() || serverId.isBlank()) continue
            add(
                AttendanceDomainMapping(
                    localId = localId,
                    serverId = serverId,
                    status = item.optString("status").takeIf { it.isNotBlank() }
                )
            )
        }
    }
}

/**
 * Filtering matches toMappings. A blank reason defaults to "CONFLICT", and missing timestamps come
 * back from optLong as 0.
 */
private fun JSONArray?.toConflicts(): List<AttendanceDomainConflict> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toConflicts.length()) {
            val item = this@toConflicts.optJSONObject(index) ?: continue
            val localId = item.optString("localId").trim()
            val serverId = item.optString("serverId").trim()
            if (localId.isBlank() || serverId.isBlank()) continue
            add(
                AttendanceDomainConflict(
                    localId = localId,
                    serverId = serverId,
                    reason = item.optString("reason").ifBlank { "CONFLICT" },
                    serverUpdatedAt = item.optLong("serverUpdatedAt"),
                    clientUpdatedAt = item.optLong("clientUpdatedAt")
                )
            )
        }
    }
}

/**
 * Unlike mappings, a change is kept even when its localId is blank. A blank serverId becomes null,
 * and a blank operation defaults to "UPSERT".
 */
private fun JSONArray?.toChanges(): List<AttendanceDomainChange> {
    if (this == null) return emptyList()
    return buildList {
        for (index in 0 until this@toChanges.length()) {
            val item = this@toChanges.optJSONObject(index) ?: continue
            val recordJson = item.optJSONObject("record")
            // A missing "record" object yields an empty map. Values are copied as opt returns
            // them, so an explicit JSON null shows up as JSONObject.NULL; nested arrays and
            // objects become lists and maps (halaqoh attendance items).
            val record = buildMap<String, Any?> {
                if (recordJson != null) {
                    val keys = recordJson.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        put(key, recordJson.opt(key).toPlainValue())
                    }
                }
            }
            add(
                AttendanceDomainChange(
                    localId = item.optString("localId").trim(),
                    serverId = item.optString("serverId").trim().takeIf { it.isNotBlank() },
                    operation = item.optString("operation").ifBlank { "UPSERT" },
                    updatedAt = item.optLong("updatedAt"),
                    deletedAt = if (item.has("deletedAt") && !item.isNull("deletedAt")) item.optLong("deletedAt") else null,
                    record = record
                )
            )
        }
    }
}

/**
 * Recurses through any depth: [1,{"a":[2]}] becomes listOf(1, mapOf("a" to listOf(2))). Scalars,
 * including JSONObject.NULL, pass through unchanged.
 */
private fun Any?.toPlainValue(): Any? = when (this) {
    is JSONArray -> List(length()) { index -> opt(index).toPlainValue() }
    is JSONObject -> keys().asSequence().associateWith { key -> opt(key).toPlainValue() }
    else -> this
}
