/*
 * Builds the staff input section card by passing four quick actions, in a fixed order, to
 * StaffActionSectionCard under the input-section title and subtitle strings. Two actions only set
 * a caller-owned dialog flag to true, and the caller's state decides whether the dialog then
 * shows. The other two forward the caller's callbacks unchanged.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.AppRegistration
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Difference
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.quarario.app.R

/**
 * Every action except the last is disabled while currentUsername is blank (empty or whitespace
 * only). With no user, only the last action, bound to onOpenSalaryDashboard, can be clicked.
 */
@Composable
internal fun StaffInputSectionItem(
    scope: LazyItemScope,
    showPrayerInputDialog: MutableState<Boolean>,
    currentUsername: String,
    onOpenKbmInput: () -> Unit,
    showAttendanceInputDialog: MutableState<Boolean>,
    isAttendanceSubmitting: Boolean,
    onOpenSalaryDashboard: () -> Unit
) {
    // Each dialog-opening lambda is remembered with its MutableState as the key, so recomposition
    // reuses the same lambda while the state object stays the same. The third action is also
    // disabled while isAttendanceSubmitting is true.
    StaffActionSectionCard(
        title = stringResource(R.string.staff_menu_input_section),
        subtitle = stringResource(R.string.staff_menu_input_desc),
        actions = listOf(
            AttendanceQuickAction(Icons.Rounded.CheckCircle, stringResource(R.string.staff_quick_prayer), remember(showPrayerInputDialog) { { showPrayerInputDialog.value = true } }, enabled = currentUsername.isNotBlank()),
            AttendanceQuickAction(Icons.Rounded.AddCircle, stringResource(R.string.staff_quick_kbm), onOpenKbmInput, enabled = currentUsername.isNotBlank()),
            AttendanceQuickAction(Icons.Rounded.Difference, stringResource(R.string.staff_quick_tugas), remember(showAttendanceInputDialog) { { showAttendanceInputDialog.value = true } }, enabled = !isAttendanceSubmitting && currentUsername.isNotBlank()),
            AttendanceQuickAction(
                icon = Icons.Rounded.AppRegistration,
                label = stringResource(R.string.staff_quick_gaji),
                onClick = onOpenSalaryDashboard,
                enabled = true
            )
        )
    )
}
