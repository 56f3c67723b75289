/*
 * Opens the first exported PNG and shows a long toast if opening fails. It then clears the shared
 * exported file list, whatever the outcome.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quarario.app.R

fun openExportedPngAction(
    context: Context,
    pngFiles: List<ExportedReportFile>,
    exportedPngActions: MutableState<List<ExportedReportFile>>
) {
    // Calling first() throws on an empty list, so callers must pass at least one file.
    val opened = openExportedReport(context, pngFiles.first())
    if (!opened) {
        Toast.makeText(
            context,
            context.getString(R.string.staff_cocard_png_open_failed),
            Toast.LENGTH_LONG
        ).show()
    }
    clearExportedPngActions(exportedPngActions)
}
