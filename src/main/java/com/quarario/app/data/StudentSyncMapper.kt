/*
 * Converts student records between the local entity and the sync DTOs. toDto builds the upload
 * payload, toChangeDto wraps that payload with operation metadata, and toEntity turns a received
 * DTO back into a row, filling in defaults for sync status and deletion.
 */
package com.quarario.app.data

/**
 * For example, an entity with a blank serverId and localId 42 is sent with serverId "42" and
 * localId "42", so both fields carry the same key.
 */
fun StudentEntity.toDto(): StudentDto {
    // Fall back to the local id when no server id has been assigned yet
    val safeServerId = serverId?.takeIf { it.isNotBlank() } ?: localId.toString()
    // id is always null, so the JSON payload omits it.
    return StudentDto(
        serverId = safeServerId,
        localId = localId.toString(),
        id = null,
        nama = nama,
        nipd = nipd,
        jk = jk,
        nisn = nisn,
        tempatLahir = tempatLahir,
        tanggalLahir = tanggalLahir,
        nik = nik,
        agama = agama,
        alamat = alamat,
        rt = rt,
        rw = rw,
        dusun = dusun,
        kelurahan = kelurahan,
        kecamatan = kecamatan,
        kodePos = kodePos,
        hp = hp,
        email = email,
        namaAyah = namaAyah,
        tahunLahirAyah = tahunLahirAyah,
        pendidikanAyah = pendidikanAyah,
        pekerjaanAyah = pekerjaanAyah,
        penghasilanAyah = penghasilanAyah,
        nikAyah = nikAyah,
        namaIbu = namaIbu,
        tahunLahirIbu = tahunLahirIbu,
        pendidikanIbu = pendidikanIbu,
        pekerjaanIbu = pekerjaanIbu,
        penghasilanIbu = penghasilanIbu,
        nikIbu = nikIbu,
        namaWali = namaWali,
        rombel = rombel,
        noKk = noKK,
        sekolahAsal = sekolahAsal,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = syncStatus,
        lastSyncedAt = lastSyncedAt,
        isDeleted = isDeleted
    )
}

/**
 * The returned entity keeps the caller's row key when one is given, so the same record can be
 * rebuilt from a server DTO and stored under it.
 */
fun StudentDto.toEntity(existingLocalId: String? = null): StudentEntity {
    // Only the caller's id, parsed as a number, is used: the DTO's localId is the row number on the
    // device that sent it. A missing or non-numeric id gives 0, so Room assigns a new key.
    val resolvedLocalId = existingLocalId?.toLongOrNull() ?: 0L
    // The id field takes the sender's localId, or the serverId when localId is null; a DTO with
    // localId null and serverId "abc" gets id "abc".
    val safeLocalId = localId ?: serverId
    // A DTO without syncStatus is treated as synced, and one without isDeleted counts as deleted
    // exactly when deletedAt is non-null.
    return StudentEntity(
        localId = resolvedLocalId,
        id = safeLocalId,
        nama = nama,
        nipd = nipd,
        jk = jk,
        nisn = nisn,
        tempatLahir = tempatLahir,
        tanggalLahir = tanggalLahir,
        nik = nik,
        agama = agama,
        alamat = alamat,
        rt = rt,
        rw = rw,
        dusun = dusun,
        kelurahan = kelurahan,
        kecamatan = kecamatan,
        kodePos = kodePos,
        hp = hp,
        email = email,
        namaAyah = namaAyah,
        tahunLahirAyah = tahunLahirAyah,
        pendidikanAyah = pendidikanAyah,
        pekerjaanAyah = pekerjaanAyah,
        penghasilanAyah = penghasilanAyah,
        nikAyah = nikAyah,
        namaIbu = namaIbu,
        tahunLahirIbu = tahunLahirIbu,
        pendidikanIbu = pendidikanIbu,
        pekerjaanIbu = pekerjaanIbu,
        penghasilanIbu = penghasilanIbu,
        nikIbu = nikIbu,
        namaWali = namaWali,
        rombel = rombel,
        noKK = noKk,
        sekolahAsal = sekolahAsal,
        serverId = serverId,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = syncStatus ?: "SYNCED",
        lastSyncedAt = lastSyncedAt,
        isDeleted = isDeleted ?: (deletedAt != null)
    )
}

/**
 * The operation string is passed through unchecked. The change's serverId uses the same fallback
 * as toDto, so it always equals student.serverId, for example both "42" for a row with localId 42
 * and no server id.
 */
fun StudentEntity.toChangeDto(operation: String): StudentChangeDto {
    val safeServerId = serverId?.takeIf { it.isNotBlank() } ?: localId.toString()
    val dto = toDto()
    return StudentChangeDto(
        localId = localId.toString(),
        serverId = safeServerId,
        operation = operation,
        updatedAt = updatedAt,
        deletedAt = deletedAt,
        syncStatus = syncStatus,
        student = dto
    )
}
