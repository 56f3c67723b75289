package com.quarario.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Room row for table "students"; leaving localId at 0 lets Room assign the key on insert. Only
 * nama is required. updatedAt is stamped when the object is built, and copy() keeps the old value
 * unless it is passed. A new row defaults to syncStatus "SYNCED".
 */
@Entity(tableName = "students")
data class StudentEntity(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0,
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
    val noKK: String? = null,
    val sekolahAsal: String? = null,

    // Sync and Metadata
    val serverId: String? = null,
    val updatedAt: Long = System.currentTimeMillis(),
    val deletedAt: Long? = null,
    val syncStatus: String = "SYNCED",
    val lastSyncedAt: Long? = null,
    val isDeleted: Boolean = false
)
