/*
 * Passes the record's username to the export callback, then sets the held boolean state to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import com.quarario.app.data.TeacherAttendanceRecord

internal class ExportUserReportAction(
    private val onExportUserAttendanceReport: (String) -> Unit,
    private val userRecord: TeacherAttendanceRecord,
    private val showUserAttendanceExportDialog: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    onExportUserAttendanceReport(userRecord.teacherUsername)
    // Runs after the callback, so a throw there leaves the state true.
    showUserAttendanceExportDialog.value = false
  }
}
