/*
 * Holds the journal form's four text fields, each defaulting to empty so a blank form needs no
 * arguments.
 */
package com.quarario.app.ui

data class KbmJournalFormUi(
    val materi: String = "",
    val metode: String = "",
    val catatan: String = "",
    val tindakLanjut: String = "",
)
