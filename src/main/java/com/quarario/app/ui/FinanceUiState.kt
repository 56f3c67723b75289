/*
 * Holds everything the finance app's screens show, as one immutable snapshot, and works out from
 * it what the signed-in user may see and do. Stored values cover auth, session, finance data,
 * staff attendance, sync settings, school profile, home content, business data and payroll;
 * payroll data is kept as raw JSON text. Each permission getter is recomputed from the user's
 * status, role and access profile whenever it is read. A pending status blocks every permission,
 * and a super user gets most permissions even when the access profile withholds them.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.BillRecord
import com.quarario.app.data.BusinessCustomerRecord
import com.quarario.app.data.BusinessProductRecord
import com.quarario.app.data.BusinessSaleRecord
import com.quarario.app.data.CashAccountDefaults
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.PrayerAttendanceRecord
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.SchoolSyncBackendMode
import com.quarario.app.data.StaffBreakSchedule
import com.quarario.app.data.StaffHolidaySchedule
import com.quarario.app.data.StaffReminderLogEntity
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TemplateGroup
import com.quarario.app.data.TemplateGroupDefaults
import com.quarario.app.data.TransactionChipModel
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.UserAccessProfile

/**
 * Defaults describe a state before sign-in: authLoading and isLoading start true, the role is
 * null, and the access profile is the PENGUNJUNG default, so permission checks before login follow
 * that profile. activeMonthKey's default is taken when each instance is built, and copy() keeps
 * the stored key.
 */
data class FinanceUiState(
    val authLoading: Boolean = true,
    val authActionLoading: Boolean = false,
    val isAuthenticated: Boolean = false,
    val currentUserName: String = "",
    val currentUsername: String = "",
    val currentUserPhoneNumber: String = "",
    val currentUserEmail: String = "",
    val currentUserAddress: String = "",
    val currentUserPhotoBase64: String = "",
    val currentUserSchoolId: String = "",
    val currentUserRole: AppUserRole? = null,
    val currentUserStatus: String = "ACTIVE",
    val currentUserAccessProfile: UserAccessProfile = UserAccessProfile.defaultForRole(AppUserRole.PENGUNJUNG),
    val currentStudentName: String = "",
    val schoolUsers: List<AppUserRecord> = emptyList(),
    val userPhotoByUsername: Map<String, String> = emptyMap(),
    val authStatusMessage: String? = null,
    val isLoading: Boolean = true,
    val activeMonthKey: String = MonthKeyFormatter.currentMonthKey(),
    val currentMonthTransactions: List<TransactionRecord> = emptyList(),
    val reportTransactions: List<TransactionRecord> = emptyList(),
    val archiveMonthKeys: List<String> = emptyList(),
    val bills: List<BillRecord> = emptyList(),
    val staffAttendanceRecords: List<TeacherAttendanceRecord> = emptyList(),
    val prayerAttendanceRecords: List<PrayerAttendanceRecord> = emptyList(),
    val attendanceSettings: AttendanceSettings = AttendanceSettings(),
    val staffAttendanceStatusMessage: String? = null,
    val staffReminderLogs: List<StaffReminderLogEntity> = emptyList(),
    val staffLastSyncAtMs: Long = 0L,
    val staffSyncPendingCount: Int = 0,
    val incomeTemplateGroups: List<TemplateGroup> = TemplateGroupDefaults.incomeGroups,
    val expenseTemplateGroups: List<TemplateGroup> = TemplateGroupDefaults.expenseGroups,
    val cashAccounts: List<String> = CashAccountDefaults.items,
    val transactionChipModel: TransactionChipModel = TransactionChipModel.SEKOLAH,
    val syncApiUrl: String = "",
    val syncSpreadsheetId: String = "",
    val syncBackendMode: SchoolSyncBackendMode = SchoolSyncBackendMode.DOMAIN,
    val syncGscriptApiUrl: String = "",
    val syncGscriptSpreadsheetId: String = "",
    val syncDomainApiUrl: String = "",
    val syncDomainSpreadsheetId: String = "",
    val schoolName: String = "",
    val schoolNpsn: String = "",
    val schoolAddress: String = "",
    val schoolPhone: String = "",
    val schoolEmail: String = "",
    val schoolPrincipalName: String = "",
    val organizationMode: String = "EDUCATION",
    val schoolId: String = "",
    val schoolKeyId: String = "",
    val schoolAccounts: List<SchoolAccount> = emptyList(),
    val syncStatusMessage: String? = null,
    val isTransactionSyncInProgress: Boolean = false,
    val isTransactionDeleteInProgress: Boolean = false,
    val isStaffAttendanceSubmitting: Boolean = false,
    val homeSchoolProfileContent: String = "",
    val homeAnnouncementContent: String = "",
    val homeArticleContent: String = "",
    val homeSocialWebUrl: String = "",
    val homeStaffHolidaySchedules: List<StaffHolidaySchedule> = emptyList(),
    val homeStaffBreakSchedules: List<StaffBreakSchedule> = emptyList(),
    val homeContentStatusMessage: String? = null,
    val userAccessStatusMessage: String? = null,
    val isUserAccessSyncInProgress: Boolean = false,
    val billingStatusMessage: String? = null,
    val businessStatusMessage: String? = null,
    val businessCustomers: List<BusinessCustomerRecord> = emptyList(),
    val businessProducts: List<BusinessProductRecord> = emptyList(),
    val businessSales: List<BusinessSaleRecord> = emptyList(),
    val payrollStatusMessage: String? = null,
    val payrollRunsJson: String = "[]",
    val payrollRunDetailJson: String = "{}",
    val payrollMasterStaffProfilesJson: String = "[]",
    val payrollMasterComponentsJson: String = "[]",
    val payrollMySlipsJson: String = "[]"
) {
    // Derived on every read, so it always follows activeMonthKey after a copy() changes the key.
    val activeMonthLabel: String
        get() = MonthKeyFormatter.monthLabel(activeMonthKey)

    // Both checks must hold: a PENGUNJUNG user whose username is not "pengunjung" (matched
    // case-insensitively) is not a guest, and neither is a null role.
    val isGuestUser: Boolean
        get() = currentUserRole == AppUserRole.PENGUNJUNG && currentUsername.equals("pengunjung", ignoreCase = true)

    // The status is compared case-insensitively, so "pending" and "Pending" also count; any other
    // value, including the default "ACTIVE", is treated as not pending.
    val isPendingUser: Boolean
        get() = currentUserStatus.equals("PENDING", ignoreCase = true)

    // The pending check is folded in here, so every getter built on isSuperUser is also blocked
    // for pending users. For example, SUPER_USER with status "PENDING" gives isSuperUser false, so
    // canViewReport is false.
    private val isSuperUser: Boolean
        get() = !isPendingUser && currentUserRole == AppUserRole.SUPER_USER

    // Uses the common pattern: never while pending, otherwise granted to a super user or by the
    // matching access-profile flag.
    val canViewReport: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canViewReport)

    val canInputTransactions: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canInputTransactions)

    val canAccessBilling: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canAccessBilling)

    val canManageBills: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canManageBills)

    val canPayBills: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canPayBills)

    val canManageSyncSettings: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canManageSyncSettings)

    // Super user only: the access profile and ADMIN role do not grant this.
    val canManageOrganizationLogo: Boolean
        get() = isSuperUser

    // Decided by role rather than by the access profile, so ADMIN gets this regardless of its
    // profile flags.
    val canManageHomeContent: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserRole == AppUserRole.ADMIN)

    // Same role-based rule as canManageHomeContent: super user or ADMIN, never while pending.
    val canResetTransactions: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserRole == AppUserRole.ADMIN)

    // Super users are excluded, so their billing is never scoped to a student even if the profile
    // flag is set.
    val isBillingScopedToStudent: Boolean
        get() = !isPendingUser && !isSuperUser && currentUserAccessProfile.isBillingScopedToStudent

    // Like the student scope, this is never required of a super user or a pending user.
    val requiresStudentName: Boolean
        get() = !isPendingUser && !isSuperUser && currentUserAccessProfile.requiresStudentName

    val canOpenStaffTab: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canOpenStaffTab)

    val canViewPayroll: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canViewPayroll)

    val canManagePayrollInput: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canManagePayrollInput)

    val canViewAllStaffAttendance: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canViewAllStaffAttendance)

    val canManageAttendanceAdmin: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canManageAttendanceAdmin)

    // Mirrors canManageAttendanceAdmin, so changing that rule changes this one too.
    val canManageStaffHolidaySchedule: Boolean
        get() = canManageAttendanceAdmin

    val canExportAllStaffAttendance: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canExportAllStaffAttendance)

    // Role-based like canResetTransactions: an ADMIN can manage users even when its profile grants
    // few other rights.
    val canManageUserAccess: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserRole == AppUserRole.ADMIN)

    val canImportStudentData: Boolean
        get() = !isPendingUser && (isSuperUser || currentUserAccessProfile.canImportStudentData)

    // Super user only, so deleting attendance follows neither the profile nor the ADMIN role.
    val canDeleteStaffAttendance: Boolean
        get() = isSuperUser

    // Unlike the other tab checks, this one does not consult isSuperUser, so a super user opens
    // the student tab only if the profile flag allows it.
    val canOpenStudentTab: Boolean
        get() = !isPendingUser && currentUserAccessProfile.canOpenStudentTab

    // Both identifiers must be non-blank; a whitespace-only value counts as blank and means no
    // school session.
    val isSchoolLoggedIn: Boolean
        get() = schoolId.isNotBlank() && schoolKeyId.isNotBlank()
}
