/*
 * Builds the staff report section card by adding two to four quick actions in order with buildList
 * and passing them to StaffActionSectionCard. The first two actions are always added. The other
 * two depend on canExportAllAttendance, and the last one also needs a non-empty exportableUsers
 * list.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AppRegistration
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceRecord

@Composable
internal fun StaffReportSectionItem(
    scope: LazyItemScope,
    onOpenAttendanceListScreen: () -> Unit,
    onExportUserAttendanceReport: (String) -> Unit,
    currentUsername: String,
    canExportAllAttendance: Boolean,
    onExportAttendanceReport: () -> Unit,
    exportableUsers: List<TeacherAttendanceRecord>,
    showUserAttendanceExport: MutableState<Boolean>
) {
    StaffActionSectionCard(
        title = stringResource(R.string.staff_menu_report_section),
        subtitle = stringResource(R.string.staff_menu_report_desc),
        actions = buildList {
            add(AttendanceQuickAction(Icons.Rounded.AppRegistration, stringResource(R.string.staff_quick_list_absen), onOpenAttendanceListScreen, enabled = true))
            // The username is bound into an ExportUserAttendanceReportAction that is remembered on
            // both the callback and the name, so a changed name produces a new action that exports
            // for the new name. The action is disabled while the name is blank.
            add(AttendanceQuickAction(Icons.Rounded.Person, stringResource(R.string.staff_quick_laporan_saya), remember(onExportUserAttendanceReport, currentUsername) { ExportUserAttendanceReportAction(onExportUserAttendanceReport, currentUsername) }, enabled = currentUsername.isNotBlank()))
            // Without export-all rights the list ends here with two actions.
            if (canExportAllAttendance) {
                add(AttendanceQuickAction(Icons.Rounded.Download, stringResource(R.string.staff_quick_semua), onExportAttendanceReport, enabled = true))
            }
            // Picker laporan per user hanya bila boleh ekspor semua dan ada user
            if (canExportAllAttendance && exportableUsers.isNotEmpty()) {
                // A click only sets showUserAttendanceExport to true. For example, with export
                // rights the list has three actions when exportableUsers is empty and four when it
                // is not.
                add(AttendanceQuickAction(Icons.Rounded.AppRegistration, stringResource(R.string.staff_quick_laporan_user), remember(showUserAttendanceExport) { ShowUserAttendanceExportDialogAction(showUserAttendanceExport) }, enabled = true))
            }
        }
    )
}
