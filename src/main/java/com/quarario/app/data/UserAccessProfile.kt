/*
 * Holds a user's permission flags, builds defaults from a role, and converts the flags to and from
 * a JSON string. Callers get a profile from defaultForRole or fromRaw. Both pass the result
 * through sanitize, which clears a child permission whenever its parent flag is false. fromRaw
 * reads each flag from stored JSON and falls back field by field to the role default. toJsonRaw
 * writes the same sixteen keys, so fromRaw restores what it wrote, sanitized again. The primary
 * constructor and copy do not sanitize.
 */
package com.quarario.app.data

import org.json.JSONObject

/**
 * sanitize ties payroll and staff-attendance flags to canOpenStaffTab, and ties canManageBills and
 * the student scope to canAccessBilling.
 */
data class UserAccessProfile(
    val canOpenStaffTab: Boolean,
    val canViewPayroll: Boolean,
    val canManagePayrollInput: Boolean,
    val canOpenStudentTab: Boolean,
    val canViewReport: Boolean,
    val canInputTransactions: Boolean,
    val canAccessBilling: Boolean,
    val canManageBills: Boolean,
    val canPayBills: Boolean,
    val canManageSyncSettings: Boolean,
    val canViewAllStaffAttendance: Boolean,
    val canManageAttendanceAdmin: Boolean,
    val canExportAllStaffAttendance: Boolean,
    val canImportStudentData: Boolean,
    val isBillingScopedToStudent: Boolean,
    val requiresStudentName: Boolean
) {
    /**
     * Writes every flag, unsanitized, under the key constants that fromRaw reads, giving a flat
     * JSON object of sixteen booleans.
     */
    fun toJsonRaw(): String {
        return JSONObject()
            .put(KEY_CAN_OPEN_STAFF_TAB, canOpenStaffTab)
            .put(KEY_CAN_VIEW_PAYROLL, canViewPayroll)
            .put(KEY_CAN_MANAGE_PAYROLL_INPUT, canManagePayrollInput)
            .put(KEY_CAN_OPEN_STUDENT_TAB, canOpenStudentTab)
            .put(KEY_CAN_VIEW_REPORT, canViewReport)
            .put(KEY_CAN_INPUT_TRANSACTIONS, canInputTransactions)
            .put(KEY_CAN_ACCESS_BILLING, canAccessBilling)
            .put(KEY_CAN_MANAGE_BILLS, canManageBills)
            .put(KEY_CAN_PAY_BILLS, canPayBills)
            .put(KEY_CAN_MANAGE_SYNC_SETTINGS, canManageSyncSettings)
            .put(KEY_CAN_VIEW_ALL_STAFF_ATTENDANCE, canViewAllStaffAttendance)
            .put(KEY_CAN_MANAGE_ATTENDANCE_ADMIN, canManageAttendanceAdmin)
            .put(KEY_CAN_EXPORT_ALL_STAFF_ATTENDANCE, canExportAllStaffAttendance)
            .put(KEY_CAN_IMPORT_STUDENT_DATA, canImportStudentData)
            .put(KEY_IS_BILLING_SCOPED_TO_STUDENT, isBillingScopedToStudent)
            .put(KEY_REQUIRES_STUDENT_NAME, requiresStudentName)
            .toString()
    }

    companion object {
        /**
         * These are the key names in the stored JSON. Renaming one makes fromRaw ignore stored
         * values for that flag and use the role default instead.
         */
        private const val KEY_CAN_OPEN_STAFF_TAB = "canOpenStaffTab"
        private const val KEY_CAN_VIEW_PAYROLL = "canViewPayroll"
        private const val KEY_CAN_MANAGE_PAYROLL_INPUT = "canManagePayrollInput"
        private const val KEY_CAN_OPEN_STUDENT_TAB = "canOpenStudentTab"
        private const val KEY_CAN_VIEW_REPORT = "canViewReport"
        private const val KEY_CAN_INPUT_TRANSACTIONS = "canInputTransactions"
        private const val KEY_CAN_ACCESS_BILLING = "canAccessBilling"
        private const val KEY_CAN_MANAGE_BILLS = "canManageBills"
        private const val KEY_CAN_PAY_BILLS = "canPayBills"
        private const val KEY_CAN_MANAGE_SYNC_SETTINGS = "canManageSyncSettings"
        private const val KEY_CAN_VIEW_ALL_STAFF_ATTENDANCE = "canViewAllStaffAttendance"
        private const val KEY_CAN_MANAGE_ATTENDANCE_ADMIN = "canManageAttendanceAdmin"
        private const val KEY_CAN_EXPORT_ALL_STAFF_ATTENDANCE = "canExportAllStaffAttendance"
        private const val KEY_CAN_IMPORT_STUDENT_DATA = "canImportStudentData"
        private const val KEY_IS_BILLING_SCOPED_TO_STUDENT = "isBillingScopedToStudent"
        private const val KEY_REQUIRES_STUDENT_NAME = "requiresStudentName"

        /**
         * Takes some flags from explicit role lists here and the rest from AppUserRole properties,
         * then sanitizes.
         */
        fun defaultForRole(role: AppUserRole): UserAccessProfile {
            // Only these four roles get the staff tab, so sanitize clears payroll and
            // staff-attendance flags for all other roles. For example, BENDAHARA gets
            // canViewPayroll and canManagePayrollInput true here, but both end false. ADMIN
            // likewise ends with canViewPayroll and canViewAllStaffAttendance false.
            val hasStaffModule = role == AppUserRole.SUPER_USER ||
                role == AppUserRole.KEPALA ||
                role == AppUserRole.GURU ||
                role == AppUserRole.KARYAWAN
            val canViewPayroll = role == AppUserRole.SUPER_USER ||
                role == AppUserRole.BENDAHARA ||
                role == AppUserRole.KEPALA ||
                role == AppUserRole.ADMIN
            return UserAccessProfile(
                canOpenStaffTab = hasStaffModule,
                canViewPayroll = canViewPayroll,
                canManagePayrollInput = role == AppUserRole.SUPER_USER || role == AppUserRole.BENDAHARA,
                canOpenStudentTab = role == AppUserRole.ALUMNI || role == AppUserRole.GURU || role == AppUserRole.KARYAWAN,
                canViewReport = role.canViewReport,
                canInputTransactions = role.canInputTransactions,
                canAccessBilling = role.canAccessBilling,
                canManageBills = role.canManageBills,
                canPayBills = role.canPayBills,
                canManageSyncSettings = role.canManageSyncSettings,
                canViewAllStaffAttendance = role == AppUserRole.SUPER_USER ||
                    role == AppUserRole.KEPALA ||
                    role == AppUserRole.ADMIN ||
                    role == AppUserRole.GURU ||
                    role == AppUserRole.KARYAWAN,
                canManageAttendanceAdmin = role == AppUserRole.SUPER_USER,
                canExportAllStaffAttendance = role == AppUserRole.SUPER_USER ||
                    role == AppUserRole.KEPALA ||
                    role == AppUserRole.ADMIN ||
                    role == AppUserRole.GURU ||
                    role == AppUserRole.KARYAWAN,
                canImportStudentData = role == AppUserRole.SUPER_USER ||
                    role == AppUserRole.ADMIN ||
                    role == AppUserRole.BENDAHARA ||
                    role == AppUserRole.GURU ||
                    role == AppUserRole.KARYAWAN,
                isBillingScopedToStudent = role.isBillingScopedToStudent,
                requiresStudentName = role.requiresStudentName
            ).sanitize()
        }

        /**
         * The role supplies every value the stored JSON lacks.
         */
        fun fromRaw(raw: String, role: AppUserRole): UserAccessProfile {
            val fallback = defaultForRole(role)
            // Text that JSONObject cannot parse returns the sanitized role default without reading
            // any keys.
            val json = runCatching { JSONObject(raw) }.getOrNull() ?: return fallback
            // optBoolean accepts a boolean or a "true"/"false" string; for any other value, or a
            // missing key, it keeps the role default. sanitize then runs, so a stored
            // canManageBills true with canAccessBilling false comes back false.
            return UserAccessProfile(
                canOpenStaffTab = json.optBoolean(KEY_CAN_OPEN_STAFF_TAB, fallback.canOpenStaffTab),
                canViewPayroll = json.optBoolean(KEY_CAN_VIEW_PAYROLL, fallback.canViewPayroll),
                canManagePayrollInput = json.optBoolean(KEY_CAN_MANAGE_PAYROLL_INPUT, fallback.canManagePayrollInput),
                canOpenStudentTab = json.optBoolean(KEY_CAN_OPEN_STUDENT_TAB, fallback.canOpenStudentTab),
                canViewReport = json.optBoolean(KEY_CAN_VIEW_REPORT, fallback.canViewReport),
                canInputTransactions = json.optBoolean(KEY_CAN_INPUT_TRANSACTIONS, fallback.canInputTransactions),
                canAccessBilling = json.optBoolean(KEY_CAN_ACCESS_BILLING, fallback.canAccessBilling),
                canManageBills = json.optBoolean(KEY_CAN_MANAGE_BILLS, fallback.canManageBills),
                canPayBills = json.optBoolean(KEY_CAN_PAY_BILLS, fallback.canPayBills),
                canManageSyncSettings = json.optBoolean(KEY_CAN_MANAGE_SYNC_SETTINGS, fallback.canManageSyncSettings),
                canViewAllStaffAttendance = json.optBoolean(KEY_CAN_VIEW_ALL_STAFF_ATTENDANCE, fallback.canViewAllStaffAttendance),
                canManageAttendanceAdmin = json.optBoolean(KEY_CAN_MANAGE_ATTENDANCE_ADMIN, fallback.canManageAttendanceAdmin),
                canExportAllStaffAttendance = json.optBoolean(KEY_CAN_EXPORT_ALL_STAFF_ATTENDANCE, fallback.canExportAllStaffAttendance),
                canImportStudentData = json.optBoolean(KEY_CAN_IMPORT_STUDENT_DATA, fallback.canImportStudentData),
                isBillingScopedToStudent = json.optBoolean(KEY_IS_BILLING_SCOPED_TO_STUDENT, fallback.isBillingScopedToStudent),
                requiresStudentName = json.optBoolean(KEY_REQUIRES_STUDENT_NAME, fallback.requiresStudentName)
            ).sanitize()
        }

        // Clears permissions whose parent permission is not granted; billing scoped to a student implies a student name.
        private fun UserAccessProfile.sanitize(): UserAccessProfile {
            // The student scope survives only with billing access. For example, canAccessBilling
            // false and isBillingScopedToStudent true give billingScoped false, so the scope is
            // cleared and requiresStudentName keeps its own value.
            val billingScoped = canAccessBilling && isBillingScopedToStudent
            // Export also needs the view flag: canOpenStaffTab true, canViewAllStaffAttendance
            // false and canExportAllStaffAttendance true yield export false. Manage-attendance
            // depends only on the staff tab, and the parent flags themselves stay unchanged.
            return copy(
                canViewPayroll = canOpenStaffTab && canViewPayroll,
                canManagePayrollInput = canOpenStaffTab && canViewPayroll && canManagePayrollInput,
                canOpenStudentTab = canOpenStudentTab,
                canManageBills = canAccessBilling && canManageBills,
                canPayBills = canPayBills,
                canViewAllStaffAttendance = canOpenStaffTab && canViewAllStaffAttendance,
                canManageAttendanceAdmin = canOpenStaffTab && canManageAttendanceAdmin,
                canExportAllStaffAttendance = canOpenStaffTab && canViewAllStaffAttendance && canExportAllStaffAttendance,
                canImportStudentData = canImportStudentData,
                isBillingScopedToStudent = billingScoped,
                requiresStudentName = requiresStudentName || billingScoped
            )
        }
    }
}
