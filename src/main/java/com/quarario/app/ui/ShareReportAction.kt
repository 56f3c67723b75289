/*
 * Binds one exported report to a no-argument callback that shares the file, warns with a toast on
 * failure, then clears the held report state.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quarario.app.R

internal class ShareReportAction(
    private val context: Context,
    private val reportFile: ExportedReportFile,
    private val exportedReportFile: MutableState<ExportedReportFile?>
) : () -> Unit {
    override fun invoke() {
        shareReport()
    }

    private fun shareReport() {
        val shared = shareExportedReport(context, reportFile)
        if (!shared) {
            Toast.makeText(context, context.getString(R.string.cannot_share), Toast.LENGTH_LONG).show()
        }
        // Runs on both paths, so the state is reset even when sharing fails.
        exportedReportFile.value = null
    }
}
