/*
 * Per-student attendance tally for a report: a total, plus separate counts for each status.
 */
package com.quarario.app.data

data class StudentAttendanceReportItem(
    val studentId: String,
    val studentName: String,
    val kelas: String,
    val total: Int,
    val hadir: Int,
    val sakit: Int,
    val izin: Int,
    val alfa: Int,
)
