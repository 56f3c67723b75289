/*
 * One report row: a class label, its total, and four status counts.
 */
package com.quarario.app.data

data class ClassAttendanceReportItem(
    val kelas: String,
    val total: Int,
    val hadir: Int,
    val sakit: Int,
    val izin: Int,
    val alfa: Int
)
