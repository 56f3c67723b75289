/*
 * Holds one student record as an immutable data class whose fields are nearly all nullable
 * strings, so equals, hashCode and copy come from the generated data class members.
 */
package com.quarario.app.data

/**
 * Only nama and updatedAt must be passed at construction, and every other field defaults to null.
 * The three identifiers serverId, localId and id are each optional, and no check here ties them
 * together. deletedAt, isDeleted and syncStatus are likewise independent values that this class
 * does not keep consistent.
 */
data class StudentDto(
    val serverId: String? = null,
    val localId: String? = null,
    val id: String? = null,
    val nama: String,
    val nipd: String? = null,
    val jk: String? = null,
    val nisn: String? = null,
    val tempatLahir: String? = null,
    val tanggalLahir: String? = null,
    val nik: String? = null,
    val agama: String? = null,
    val alamat: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    val dusun: String? = null,
    val kelurahan: String? = null,
    val kecamatan: String? = null,
    val kodePos: String? = null,
    val hp: String? = null,
    val email: String? = null,
    val namaAyah: String? = null,
    val tahunLahirAyah: String? = null,
    val pendidikanAyah: String? = null,
    val pekerjaanAyah: String? = null,
    val penghasilanAyah: String? = null,
    val nikAyah: String? = null,
    val namaIbu: String? = null,
    val tahunLahirIbu: String? = null,
    val pendidikanIbu: String? = null,
    val pekerjaanIbu: String? = null,
    val penghasilanIbu: String? = null,
    val nikIbu: String? = null,
    val namaWali: String? = null,
    val rombel: String? = null,
    val noKk: String? = null,
    val sekolahAsal: String? = null,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: String? = null,
    val lastSyncedAt: Long? = null,
    val isDeleted: Boolean? = null
)
