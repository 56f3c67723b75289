/*
 * When invoked, it launches a coroutine in the given scope. On the IO dispatcher it converts the
 * selected slip to its server form and writes the salary slip PDF. Back in the launching context,
 * it either publishes the exported file to shared state or shows the failure message as a long
 * toast.
 */
package com.quarario.app.ui

import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.launch

private class StaffSlipExportAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val context: android.content.Context,
    private val selectedSlip: StaffSlipUi,
    private val currentUserName: String,
    private val roleLabel: String,
    private val schoolId: String,
    private val selectedSlipStats: AttendanceStatUi,
    private val exportedPdfAction: MutableState<ExportedReportFile?>
) : () -> Unit {
    override operator fun invoke() {
        scope.launch {
            val result = kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
                val salarySlipUi = selectedSlip.toSalarySlipServerUi(
                    currentUserName = currentUserName,
                    roleLabel = roleLabel
                )
                // A blank school id falls back to the current user name for the PDF header.
                val headerOrganizationName = schoolId.ifBlank { currentUserName }
                exportSalarySlipAsPdf(
                    context = context,
                    slip = salarySlipUi,
                    schoolName = headerOrganizationName,
                    userStats = selectedSlipStats
                )
            }
            // A successful result that carries no file is treated as a failure, so its message is
            // shown as a toast.
            if (result.success && result.exportedFile != null) {
                exportedPdfAction.value = result.exportedFile
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
