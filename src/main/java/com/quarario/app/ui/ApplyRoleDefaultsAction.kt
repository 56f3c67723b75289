/*
 * Wraps a single call to applyRoleDefaults in a no-argument function object, so it can fill any
 * slot typed () -> Unit. The role, the business-mode flag and the permission state holders are
 * captured at construction. Nothing is read or written until invoke runs, so the call sees the
 * holders as they are at that moment.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRole

internal class ApplyRoleDefaultsAction(
    private val selectedRole: AppUserRole,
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
    private val requiresStudentName: MutableState<Boolean>
) : () -> Unit {
    /**
     * Arguments are passed by position, and the role goes last even though the constructor takes
     * it first. Keep this order matched to applyRoleDefaults, because two swapped Boolean holders
     * would still compile and quietly cross permissions.
     */
    override fun invoke() = applyRoleDefaults(
        isBusinessMode, canOpenStaffTab, canViewPayroll, canManagePayrollInput,
        canOpenStudentTab, canViewReport, canInputTransactions,
        canAccessBilling, canManageBills, canPayBills, canManageSyncSettings,
        canViewAllStaffAttendance, canManageAttendanceAdmin, canExportAllStaffAttendance,
        canImportStudentData, isBillingScopedToStudent, requiresStudentName, selectedRole
    )
}
