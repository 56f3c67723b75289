/*
 * Builds CSV text from attendance records, one row per attendance. Each row is joined to its
 * student through a resolved id to fill in the NIS and name columns, and every field is escaped
 * for CSV quoting.
 */
package com.quarario.app.ui

import com.quarario.app.data.AttendanceStudentEntity
import com.quarario.app.data.StudentEntity

object AttendanceCsvExport {
    /**
     * Doubles every quote, then wraps the value in quotes if it holds a comma, quote, CR or LF;
     * for example, a"b becomes "a""b".
     */
    internal fun escapeCsv(value: String): String {
        val sanitizedValue = value.replace("\"", "\"\"")
        val mustQuote = sanitizedValue.contains(',') ||
                sanitizedValue.contains('"') ||
                sanitizedValue.contains('\n') ||
                sanitizedValue.contains('\r')
        return if (mustQuote) "\"$sanitizedValue\"" else sanitizedValue
    }

    fun export(
        students: List<StudentEntity>,
        attendances: List<AttendanceStudentEntity>
    ): String {
        // If two students resolve to the same id, associateBy keeps the later one.
        val studentById = students.associateBy { student -> resolveStudentId(student) }
        val joinLabel = ","
        val csvRows = attendances.map { attendance ->
            val student = studentById[attendance.studentId]
            // An attendance whose student is not found still gets a row, with empty NIS and name.
            val nis = student?.nisn.orEmpty()
            val nama = student?.nama.orEmpty()
            listOf(nis, nama, attendance.kelas, attendance.dateKey, attendance.status, attendance.note.orEmpty())
                .joinToString(joinLabel) { value -> escapeCsv(value) }
        }

        return buildString {
            append("NIS,Nama,Kelas,Tanggal,Status,Catatan")
            append('\n')
            csvRows.forEachIndexed { index, row ->
                append(row)
                // No newline follows the last row; with no attendances the output is the header
                // plus one newline.
                if (index < csvRows.lastIndex) {
                    append('\n')
                }
            }
        }
    }

    /**
     * Falls back from id to serverId to localId, skipping values that are null or blank.
     */
    private fun resolveStudentId(student: StudentEntity): String {
        return student.id?.takeIf(String::isNotBlank)
            ?: student.serverId?.takeIf(String::isNotBlank)
            ?: student.localId.toString()
    }
}
