/*
 * Defines the Room table row for a student and the migration that moves a version-1 database to
 * version 2 with sync metadata. The migration rebuilds the table. It creates students_new, copies
 * every old row into it, drops the old table, renames the new one, and recreates the indices the
 * entity declares. Copied rows start with no serverId, with updatedAt set to the migration time in
 * milliseconds, status SYNCED and isDeleted 0. The entity's syncStatus and isDeleted defaults
 * match those column defaults.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * SQLite's ALTER TABLE cannot add an autoincrement primary key column. So the table is rebuilt by
 * copying, not altered in place.
 */
val MIGRATION_STUDENT_V1_TO_V2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // Room checks the migrated table against StudentEntity, so column names, types, NOT NULL
        // flags and the primary key here must stay in step with the entity's fields. localId is
        // not copied from the old table, so AUTOINCREMENT gives copied rows fresh keys starting at
        // 1.
        database.execSQL(
            """
            CREATE TABLE IF NOT EXISTS students_new (
                localId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                id TEXT,
                nama TEXT NOT NULL,
                nipd TEXT,
                jk TEXT,
                nisn TEXT,
                tempatLahir TEXT,
                tanggalLahir TEXT,
                nik TEXT,
                agama TEXT,
                alamat TEXT,
                rt TEXT,
                rw TEXT,
                dusun TEXT,
                kelurahan TEXT,
                kecamatan TEXT,
                kodePos TEXT,
                hp TEXT,
                email TEXT,
                namaAyah TEXT,
                tahunLahirAyah TEXT,
                pendidikanAyah TEXT,
                pekerjaanAyah TEXT,
                penghasilanAyah TEXT,
                nikAyah TEXT,
                namaIbu TEXT,
                tahunLahirIbu TEXT,
                pendidikanIbu TEXT,
                pekerjaanIbu TEXT,
                penghasilanIbu TEXT,
                nikIbu TEXT,
                namaWali TEXT,
                rombel TEXT,
                noKK TEXT,
                sekolahAsal TEXT,
                serverId TEXT,
                updatedAt INTEGER NOT NULL DEFAULT 0,
                deletedAt INTEGER,
                syncStatus TEXT NOT NULL DEFAULT 'SYNCED',
                lastSyncedAt INTEGER,
                isDeleted INTEGER NOT NULL DEFAULT 0
            )
            """.trimIndent()
        )

        // strftime('%s','now') gives whole seconds, and multiplying by 1000 turns them into
        // milliseconds, the unit of System.currentTimeMillis. For example, 5 seconds becomes 5000.
        // Marking old rows SYNCED keeps getPendingSync, which selects syncStatus != 'SYNCED', from
        // treating them as unsent.
        database.execSQL(
            """
            INSERT INTO students_new (
                id, nama, nipd, jk, nisn, tempatLahir, tanggalLahir, nik, agama, alamat,
                rt, rw, dusun, kelurahan, kecamatan, kodePos, hp, email,
                namaAyah, tahunLahirAyah, pendidikanAyah, pekerjaanAyah, penghasilanAyah, nikAyah,
                namaIbu, tahunLahirIbu, pendidikanIbu, pekerjaanIbu, penghasilanIbu, nikIbu,
                namaWali, rombel, noKK, sekolahAsal,
                serverId, updatedAt, deletedAt, syncStatus, lastSyncedAt, isDeleted
            )
            SELECT
                id, nama, nipd, jk, nisn, tempatLahir, tanggalLahir, nik, agama, alamat,
                rt, rw, dusun, kelurahan, kecamatan, kodePos, hp, email,
                namaAyah, tahunLahirAyah, pendidikanAyah, pekerjaanAyah, penghasilanAyah, nikAyah,
                namaIbu, tahunLahirIbu, pendidikanIbu, pekerjaanIbu, penghasilanIbu, nikIbu,
                namaWali, rombel, noKK, sekolahAsal,
                NULL,
                CAST(strftime('%s','now') AS INTEGER) * 1000,
                NULL,
                'SYNCED',
                NULL,
                0
            FROM students
            """.trimIndent()
        )

        // The drop must come after the copy, or the data is lost. The rename gives the new table
        // the name that the entity and every query use.
        database.execSQL("DROP TABLE students")
        database.execSQL("ALTER TABLE students_new RENAME TO students")
        // Dropping the old table removed its indices. These names follow Room's
        // index_<table>_<column> pattern for the @Index entries, so schema validation finds them.
        database.execSQL("CREATE INDEX IF NOT EXISTS index_students_nisn ON students(nisn)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_students_nik ON students(nik)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_students_serverId ON students(serverId)")
        database.execSQL("CREATE INDEX IF NOT EXISTS index_students_updatedAt ON students(updatedAt)")
    }
}

/**
 * The nisn, nik and serverId indices serve the single-row lookups in StudentDao. The updatedAt
 * index serves the ordering of pending sync rows.
 */
@Entity(
    tableName = "students",
    indices = [Index(value = ["nisn"]), Index(value = ["nik"]), Index(value = ["serverId"]), Index(value = ["updatedAt"])]
)
/**
 * A localId of 0 lets Room generate the key on insert. With the REPLACE insert, a nonzero localId
 * overwrites that row. The updatedAt default is read when the object is built, and copy() keeps
 * the old value unless it is passed again.
 */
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
