/*
 * Writes version-1 database files by hand with raw SQLite, then opens AppDatabase over them so
 * Room migrates them, and reads the old rows back through the DAOs. Both files are written before
 * AppDatabase.getInstance is called. The two assertions then show that each inserted row survived
 * the migration and still fits the entity Room checks it against.
 */
package com.quarario.app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun versionOneFilesMigrateToTheTablesTheEntitiesDeclare() = runBlocking {
        // Version 1: the daily attendance table alone, and students keyed by id without sync columns.
        versionOne(
            "attendance_student.db",
            "CREATE TABLE attendance_students (id TEXT NOT NULL PRIMARY KEY, studentId TEXT NOT NULL, dateKey TEXT NOT NULL, " +
                "kelas TEXT NOT NULL, status TEXT NOT NULL, note TEXT, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)",
            "CREATE UNIQUE INDEX index_attendance_students_dateKey_studentId ON attendance_students(dateKey, studentId)",
            "INSERT INTO attendance_students VALUES ('s1|2025-01-06', 's1', '2025-01-06', '7A', 'H', NULL, 1, 1)"
        )
        // Every column of the version-1 students table apart from id and nama; splitting the
        // space-separated list gives the names, and each one is created below as nullable TEXT.
        val studentColumns = ("nipd jk nisn tempatLahir tanggalLahir nik agama alamat rt rw dusun kelurahan kecamatan kodePos hp " +
            "email namaAyah tahunLahirAyah pendidikanAyah pekerjaanAyah penghasilanAyah nikAyah namaIbu tahunLahirIbu " +
            "pendidikanIbu pekerjaanIbu penghasilanIbu nikIbu namaWali rombel noKK sekolahAsal").split(' ')
        versionOne(
            "students.db",
            "CREATE TABLE students (id TEXT NOT NULL PRIMARY KEY, nama TEXT NOT NULL, ${studentColumns.joinToString { "$it TEXT" }})",
            "INSERT INTO students (id, nama, rombel) VALUES ('a1', 'Ahmad', '7A')"
        )

        // Room checks every table against its entity when it opens a migrated file.
        val db = AppDatabase.getInstance(context)
        // single() also fails if the migration dropped or duplicated the row; H is the status
        // inserted at version 1.
        assertEquals("H", db.attendanceStudentDao().listAll().single().status)
        // The student was inserted with only id, nama and rombel, so it must be listed as active
        // after the migration, with rombel kept.
        assertEquals(listOf("Ahmad" to "7A"), db.studentDao().observeAllActiveOnce().map { it.nama to it.rombel })
    }

    /**
     * Creates the file at the path the app uses for name, runs the statements in order and sets
     * user_version to 1, which is what Room reads to choose the migrations to run.
     */
    private fun versionOne(name: String, vararg sql: String) {
        // The parent directory is created first so the file has somewhere to go in a fresh test
        // context.
        val file = context.getDatabasePath(name).apply { parentFile?.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            sql.forEach { db.execSQL(it) }
            db.version = 1
        }
    }
}
