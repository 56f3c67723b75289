/*
 * Immutable data holder that carries one journal row: a session's date, class, subject, period and
 * room, its teacher, and four text fields.
 */
package com.quarario.app.data

data class KbmJournalReportItem(
    val dateKey: String,
    val kelas: String,
    val subject: String,
    val period: Int,
    val classroom: String,
    val teacherUsername: String,
    val teacherName: String,
    val materi: String,
    val metode: String,
    val catatanKelas: String,
    val tindakLanjut: String
)
