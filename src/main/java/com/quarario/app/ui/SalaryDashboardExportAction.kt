/*
 * Exports one salary slip to PDF in a coroutine. On success with a file, it stores the file in
 * shared state; otherwise, including success without a file, it shows the result message as a long
 * toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SalaryDashboardExportAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val selected: SalarySlipServerUi,
    private val schoolId: String,
    private val userStats: AttendanceStatUi,
    private val currentUserName: String,
    private val exportedPdfAction: MutableState<ExportedReportFile?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // PDF generation runs on the IO dispatcher, and the state write and Toast run after it
            // returns, back on the scope's own context.
            val exportResult = withContext(Dispatchers.IO) {
                exportSalarySlipAsPdf(
                    context = context,
                    slip = selected,
                    schoolName = schoolId.ifBlank { currentUserName },
                    userStats = userStats
                )
            }
            if (exportResult.success && exportResult.exportedFile != null) {
                exportedPdfAction.value = exportResult.exportedFile
            } else {
                Toast.makeText(context, exportResult.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
