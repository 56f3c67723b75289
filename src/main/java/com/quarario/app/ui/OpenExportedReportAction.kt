/*
 * When invoked, tries to open an already exported report file. If openExportedReport returns
 * false, it shows a long toast from a string resource. In every case it then clears the shared
 * exported-report state.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.quarario.app.R

internal class OpenExportedReportAction(
    private val context: Context,
    private val reportFile: ExportedReportFile,
    private val exportedReportFileDelegate: MutableState<ExportedReportFile?>
) : () -> Unit {
    override fun invoke() {
        if (!openExportedReport(context = context, reportFile = reportFile)) {
            Toast.makeText(
                context,
                context.getString(R.string.no_app_to_open_file),
                Toast.LENGTH_LONG
            ).show()
        }
        // This reset runs whether or not opening succeeded, so readers of this state see no
        // pending report after either outcome.
        exportedReportFileDelegate.value = null
    }
}
