/*
 * Outcome of a report export: a success flag, a message, and an optional exported file that
 * defaults to null.
 */
package com.quarario.app.ui

data class ReportExportResult(
    val success: Boolean,
    val message: String,
    val exportedFile: ExportedReportFile? = null
)
