package com.quarario.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * Null DTO fields are dropped rather than sent as JSON null, because org.json's put removes the
 * key when the value is null. The "student" key appears only when a student is attached.
 */
internal fun List<StudentChangeDto>.toJsonArray(): JSONArray =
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
 * The same null-drops-the-key rule applies here, so the fields that toDto leaves null never reach
 * the payload.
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
 * optString returns "" for a missing key, so localId and serverId can be empty strings here. Only
 * status is turned into null when blank.
 */
internal fun JSONArray?.toMappings(): List<LocalServerMappingDto> {
    // A missing array yields an empty list rather than failing the whole response.
    if (this == null) return emptyList()
    val result = mutableListOf<LocalServerMappingDto>()
    for (idx in 0 until length()) {
        // Entries that are not JSON objects are skipped, so the result can be shorter than the
        // array.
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
 * Conflict timestamps missing from the response become 0 through optLong, not null.
 */
internal fun JSONArray?.toConflicts(): List<ConflictDto> {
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
 * Unlike mappings, a blank serverId becomes null here. A missing updatedAt becomes 0. isNull is
 * true for both a missing key and JSON null, so deletedAt stays null in either case instead of
 * turning into 0.
 */
internal fun JSONArray?.toChanges(): List<StudentChangeDto> {
    if (this == null) return emptyList()
    val result = mutableListOf<StudentChangeDto>()
    for (idx in 0 until length()) {
        val obj = optJSONObject(idx) ?: continue
        // This is null when "student" is absent or not an object, which leaves the change without
        // a payload.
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
 * nama keeps "" when absent, while every other string becomes null when blank. isDeleted is null
 * only when the key is missing; an explicit JSON null reads as false.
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
