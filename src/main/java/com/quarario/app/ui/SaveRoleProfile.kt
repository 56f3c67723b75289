/*
 * Gathers the chosen role, its status and every permission flag into one onSave call. At invoke
 * time it reads the status and each flag through its read function, packs the flags into a
 * UserAccessProfile, and passes the role, the status string and the profile to onSave. It writes
 * no state itself, so any persistence happens inside onSave.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.UserAccessProfile

/**
 * selectedRole is a plain value fixed at construction, while the status and flags are holders read
 * at invoke time. If the role changes after this object is built, the change is not seen unless a
 * new instance is created.
 */
internal class SaveRoleProfile(
    private val onSave: (AppUserRole, String, UserAccessProfile) -> Unit,
    private val selectedRole: AppUserRole,
    private val selectedStatus: MutableState<String>,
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
    override fun invoke() = onSave(
        selectedRole,
        readSelectedStatus(selectedStatus),
        UserAccessProfile(
            readCanOpenStaffTab(canOpenStaffTab),
            readCanViewPayroll(canViewPayroll),
            readCanManagePayrollInput(canManagePayrollInput),
            readCanOpenStudentTab(canOpenStudentTab),
            readCanViewReport(canViewReport),
            readCanInputTransactions(canInputTransactions),
            readCanAccessBilling(canAccessBilling),
            readCanManageBills(canManageBills),
            readCanPayBills(canPayBills),
            readCanManageSyncSettings(canManageSyncSettings),
            readCanViewAllStaffAttendance(canViewAllStaffAttendance),
            readCanManageAttendanceAdmin(canManageAttendanceAdmin),
            readCanExportAllStaffAttendance(canExportAllStaffAttendance),
            readCanImportStudentData(canImportStudentData),
            readIsBillingScopedToStudent(isBillingScopedToStudent),
            readRequiresStudentName(requiresStudentName)
        )
    )
}
