/*
 * Exports one salary slip as a PDF in a coroutine launched on the given scope, then either
 * publishes the file to state or shows a toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.quarario.app.data.TeacherAttendanceRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SalaryDashboardExportSlipAction(
    private val scope: CoroutineScope,
    private val staffAttendance: List<TeacherAttendanceRecord>,
    private val slip: SalarySlipServerUi,
    private val context: Context,
    private val schoolId: String,
    private val currentUserName: String,
    private val exportedPdfAction: MutableState<ExportedReportFile?>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Computed before the switch to IO, on the scope's own dispatcher.
            val attendanceStats = calculateAttendanceStats(staffAttendance, slip.staffUsername)
            val result = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher, and a blank school id is replaced by the current
                // user's name.
                exportSalarySlipAsPdf(
                    context,
                    slip,
                    schoolId.ifBlank { currentUserName },
                    attendanceStats
                )
            }
            // A success without a file still falls to the toast branch.
            if (result.success && result.exportedFile != null) {
                exportedPdfAction.value = result.exportedFile
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
