/*
 * Keeps student records in the local data source and queues a one-time sync worker after local
 * writes. Single upserts and spreadsheet imports both write locally first and then enqueue the
 * sync. An import enqueues it only when at least one row was saved. Imports match incoming rows to
 * stored ones, so importing the same file again updates records instead of duplicating them.
 * Export reads one snapshot of the active-student stream and renders it as CSV text.
 */
package com.quarario.app.data

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

class StudentRepository(
    private val context: Context,
    private val localDataSource: StudentLocalDataSource
) {
    fun observeAllActiveStudents(): Flow<List<StudentEntity>> {
        return localDataSource.observeAllActiveStudents()
    }

    suspend fun upsert(student: StudentEntity) {
        localDataSource.upsert(student)
        // The sync is queued only after the local write has finished, so the worker runs after the
        // row is stored; the application context is passed rather than the caller's context.
        StudentSyncWorker.enqueueOneTimeSync(context.applicationContext)
    }

    suspend fun importStudentsFromExcel(uri: Uri): StudentImportSummary {
        val imported = StudentExcelImporter.import(context, uri)

        var success = 0
        var failed = 0

        // Each row runs in its own runCatching, so a failed lookup or write is counted and the
        // loop continues; e.g. 10 rows with 2 throwing gives success 8, failed 2.
        imported.forEach { incomingStudent: StudentEntity ->
            runCatching {
                // Match an existing record by NISN first, then by NIK.
                val current = when {
                    // NISN takes priority: a row with both NISN and NIK is looked up only by NISN,
                    // even when that lookup finds nothing.
                    !incomingStudent.nisn.isNullOrBlank() -> localDataSource.findByNisn(incomingStudent.nisn)
                    !incomingStudent.nik.isNullOrBlank() -> localDataSource.findByNik(incomingStudent.nik)
                    else -> null
                }

                val studentToSave = if (current != null) {
                    // Keeping the existing localId and id makes the upsert replace that record
                    // instead of adding a duplicate. Fields the file has no column for keep their
                    // stored values, and a record the server knows is sent as an update.
                    incomingStudent.copy(
                        localId = current.localId, id = current.id, agama = current.agama, hp = current.hp,
                        email = current.email, tahunLahirAyah = current.tahunLahirAyah,
                        pendidikanAyah = current.pendidikanAyah, penghasilanAyah = current.penghasilanAyah,
                        nikAyah = current.nikAyah, tahunLahirIbu = current.tahunLahirIbu,
                        pendidikanIbu = current.pendidikanIbu, pekerjaanIbu = current.pekerjaanIbu,
                        penghasilanIbu = current.penghasilanIbu, nikIbu = current.nikIbu, namaWali = current.namaWali,
                        rombel = current.rombel, noKK = current.noKK, sekolahAsal = current.sekolahAsal,
                        serverId = current.serverId, lastSyncedAt = current.lastSyncedAt,
                        syncStatus = if (current.serverId.isNullOrBlank()) "PENDING_CREATE" else "PENDING_UPDATE"
                    )
                } else {
                    // With no match, or with both identifiers blank, the row is saved as parsed
                    // and becomes a new record.
                    incomingStudent
                }

                localDataSource.upsert(studentToSave)
            }.onSuccess {
                success += 1
            }.onFailure {
                failed += 1
            }
        }

        val summary = StudentImportSummary(
            success = success,
            failed = failed
        )

        // Scheduling is skipped when nothing was saved, e.g. for an empty file or when every row
        // failed.
        if (success > 0) {
            StudentSyncWorker.enqueueOneTimeSync(context.applicationContext)
        }

        return summary
    }

    suspend fun exportStudentsToCsv(): String {
        // first() takes the list currently emitted and stops collecting, so the export is a
        // one-shot snapshot rather than a live view.
        val students = localDataSource.observeAllActiveStudents().first()

        val headers = listOf(
            "nama",
            "nipd",
            "jk",
            "nisn",
            "tempatLahir",
            "tanggalLahir",
            "nik",
            "agama",
            "alamat",
            "hp",
            "email",
            "namaAyah",
            "namaIbu",
            "rombel",
            "noKk",
            "sekolahAsal"
        ).joinToString(",")

        // Values must stay in the same order as the headers; null fields become empty cells, and
        // each value goes through csvEscape.
        val rows = students.joinToString("\n") { student ->
            listOf(
                student.nama,
                student.nipd.orEmpty(),
                student.jk.orEmpty(),
                student.nisn.orEmpty(),
                student.tempatLahir.orEmpty(),
                student.tanggalLahir.orEmpty(),
                student.nik.orEmpty(),
                student.agama.orEmpty(),
                student.alamat.orEmpty(),
                student.hp.orEmpty(),
                student.email.orEmpty(),
                student.namaAyah.orEmpty(),
                student.namaIbu.orEmpty(),
                student.rombel.orEmpty(),
                student.noKK.orEmpty(),
                student.sekolahAsal.orEmpty()
            ).joinToString(",") { csvEscape(it) }
        }

        return buildString {
            append(headers)
            append('\n')
            append(rows)
            // With no students the output is just the header line and a newline; otherwise a final
            // newline ends the last row.
            if (rows.isNotBlank()) {
                append('\n')
            }
        }
    }

    /**
     * Wraps a value in double quotes when it contains a comma, quote or newline, and doubles inner
     * quotes: a"b,c becomes "a""b,c".
     */
    private fun csvEscape(input: String): String {
        val needsQuotes = input.contains(',') || input.contains('"') || input.contains('\n')
        if (!needsQuotes) return input
        return "\"${input.replace("\"", "\"\"")}\""
    }
}
