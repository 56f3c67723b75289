/*
 * Outcome of a PNG card export: success flag, message, produced files.
 */
package com.quarario.app.ui

data class StaffCocardPngExportResult(
    val success: Boolean,
    val message: String,
    val exportedFiles: List<ExportedReportFile> = emptyList()
)
