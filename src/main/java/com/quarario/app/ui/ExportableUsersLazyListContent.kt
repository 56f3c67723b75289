/*
 * Fills a lazy list with one full-width text button per exportable attendance record, each
 * labelled with the teacher's username.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import com.quarario.app.data.TeacherAttendanceRecord

private class ExportableUsersLazyListContent(
    private val exportableUsers: List<TeacherAttendanceRecord>,
    private val onExportUserAttendanceReport: (String) -> Unit,
    private val showUserAttendanceExportDialogDelegate: MutableState<Boolean>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override operator fun invoke(scope: androidx.compose.foundation.lazy.LazyListScope) {
        // Each click first sets the dialog state to false, closing the export dialog, and then
        // passes that record's username to the export callback. Records that share a username
        // produce identical rows that trigger the same export.
        scope.items(exportableUsers) { userRecord ->
            TextButton(
                onClick = {
                    showUserAttendanceExportDialogDelegate.value = false
                    onExportUserAttendanceReport(userRecord.teacherUsername)
                },
                modifier = androidx.compose.ui.Modifier.fillMaxWidth()
            ) {
                Text(userRecord.teacherUsername)
            }
        }
    }
}
