/*
 * Attendance counts for each status for one kelas value on one date key.
 */
package com.quarario.app.data

data class StudentAttendanceSummary(
    val kelas: String,
    val dateKey: String,
    val hadir: Int,
    val sakit: Int,
    val izin: Int,
    val alfa: Int,
)
