/*
 * Exports all staff attendance records in the current UI state to a PDF without blocking the
 * caller. On success, the exported file is published into shared Compose state; otherwise the
 * result message is shown as a long toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExportReportAction(
    private val exportScope: CoroutineScope,
    private val context: Context,
    private val uiState: State<FinanceUiState>,
    private val exportedReportFile: MutableState<ExportedReportFile?>
) : () -> Unit {

    override fun invoke() {
        exportScope.launch {
            // The export runs on the IO dispatcher. The state write and the toast below run after
            // it returns, in exportScope's own context.
            val result = withContext(Dispatchers.IO) {
                // The title falls back from schoolName to schoolId to currentUserSchoolId,
                // skipping each one that is blank. State is read when this block runs, not when
                // invoke is called.
                exportAttendanceReportAsPdf(
                    context = context,
                    schoolName = uiState.value.schoolName.ifBlank { uiState.value.schoolId.ifBlank { uiState.value.currentUserSchoolId } },
                    organizationMode = uiState.value.organizationMode,
                    records = uiState.value.staffAttendanceRecords,
                    settings = uiState.value.attendanceSettings
                )
            }
            // A success flag with a null file still counts as failure and shows the message.
            if (result.success && result.exportedFile != null) {
                exportedReportFile.value = result.exportedFile
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
