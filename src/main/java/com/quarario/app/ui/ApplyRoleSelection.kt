/*
 * Handles picking one role, as a no-argument callback bound to that role. It stores the role's
 * name as the raw selection, applies that role's defaults to the permission holders, and then
 * passes false to writeShowRoleDialog. All three steps run in a single invoke, in that fixed
 * order.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRole

/**
 * Only role.name is stored in selectedRoleRaw, so any code that reads the selection back gets a
 * string rather than the AppUserRole itself.
 */
internal class ApplyRoleSelection(
    private val role: AppUserRole,
    private val selectedRoleRaw: MutableState<String>,
    private val isBusinessMode: Boolean,
    private val canOpenStaffTab: MutableState<Boolean>,
    private val canViewPayroll: MutableState<Boolean>,
    private val canManagePayrollInput: MutableState<Boolean>,
    private val canOpenStudentTab: MutableState<Boolean>,
    private val canViewReport: MutableState<Boolean>,
    private val canInputTransactions: MutableState<Boolean>,
    private val canAccessBilling: MutableState<Boolean>,
    private val canManageBills: MutableState<Boolean>,
    private val canPayBills: MutableState<Boolean>,
    private val canManageSyncSettings: MutableState<Boolean>,
    private val canViewAllStaffAttendance: MutableState<Boolean>,
    private val canManageAttendanceAdmin: MutableState<Boolean>,
    private val canExportAllStaffAttendance: MutableState<Boolean>,
    private val canImportStudentData: MutableState<Boolean>,
    private val isBillingScopedToStudent: MutableState<Boolean>,
    private val requiresStudentName: MutableState<Boolean>,
    private val showRoleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The name is written first, so it is already in place when the defaults run and when the
        // dialog flag changes.
        writeSelectedRoleRaw(selectedRoleRaw, role.name)
        // The argument order is the same as in ApplyRoleDefaultsAction: the role goes last and the
        // holders follow the same sequence.
        applyRoleDefaults(
            isBusinessMode, canOpenStaffTab, canViewPayroll, canManagePayrollInput,
            canOpenStudentTab, canViewReport, canInputTransactions,
            canAccessBilling, canManageBills, canPayBills, canManageSyncSettings,
            canViewAllStaffAttendance, canManageAttendanceAdmin, canExportAllStaffAttendance,
            canImportStudentData, isBillingScopedToStudent, requiresStudentName, role
        )
        // This runs last, so the false is written only after both the selection and the defaults
        // are applied.
        writeShowRoleDialog(showRoleDialog, false)
    }
}
