/*
 * Exports one teacher's attendance records to a PDF. invoke filters staff records by username,
 * builds a title from the school and teacher name, and runs the export on the IO dispatcher. It
 * then stores the file in shared state or shows the failure message as a toast.
 */
package com.quarario.app.ui

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.quarario.app.data.TeacherAttendanceRecord

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TeacherExportAction(
    private val exportScope: CoroutineScope,
    private val uiState: State<FinanceUiState>,
    private val context: Context,
    private val exportedReportFile: MutableState<ExportedReportFile?>
) : (String) -> Unit {

    override fun invoke(teacherUsername: String) {
        // The filter runs immediately, ignoring case, so later state changes do not alter which
        // records are exported. An unmatched username gives an empty list, which is still
        // exported.
        val reports: List<TeacherAttendanceRecord> = uiState.value.staffAttendanceRecords.filter { 
            it.teacherUsername.equals(teacherUsername, ignoreCase = true) 
        }
        // The name comes from the first matching record. If nothing matches or that name is blank,
        // the username is used, so "t01" yields a title ending " - t01".
        val teacherName = reports.firstOrNull()?.teacherName?.ifBlank { teacherUsername } ?: teacherUsername
        exportScope.launch {
            val result = withContext(Dispatchers.IO) {
                exportAttendanceReportAsPdf(
                    context = context,
                    schoolName = uiState.value.schoolName.ifBlank { uiState.value.schoolId.ifBlank { uiState.value.currentUserSchoolId } } + " - $teacherName",
                    organizationMode = uiState.value.organizationMode,
                    records = reports,
                    settings = uiState.value.attendanceSettings
                )
            }
            // As in the whole-school export, success without a file is treated as failure.
            if (result.success && result.exportedFile != null) {
                exportedReportFile.value = result.exportedFile
            } else {
                Toast.makeText(context, result.message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
