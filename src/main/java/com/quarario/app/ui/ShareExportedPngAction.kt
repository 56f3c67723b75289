/*
 * Shares all exported PNGs in one call and shows a long toast if sharing fails. It then clears the
 * shared exported file list, whatever the outcome.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quarario.app.R

fun shareExportedPngAction(
    context: Context,
    pngFiles: List<ExportedReportFile>,
    exportedPngActions: MutableState<List<ExportedReportFile>>
) {
    // The whole list is passed here, unlike the open action, which passes only the first file.
    val shared = shareStaffCocardPngs(context, pngFiles)
    if (!shared) {
        Toast.makeText(
            context,
            context.getString(R.string.staff_cocard_png_share_failed),
            Toast.LENGTH_LONG
        ).show()
    }
    clearExportedPngActions(exportedPngActions)
}
