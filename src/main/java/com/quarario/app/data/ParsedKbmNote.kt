/*
 * Carries the fields of one parsed note, including an integer period; visible only within this
 * module.
 */
package com.quarario.app.data

internal data class ParsedKbmNote(
    val kelas: String,
    val subject: String,
    val period: Int,
    val classroom: String,
    val materi: String,
    val metode: String,
    val catatan: String,
    val tindakLanjut: String
)
