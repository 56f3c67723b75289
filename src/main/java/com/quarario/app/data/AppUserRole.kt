/*
 * Defines the ten user roles, each with an Android string resource for its label and nine fixed
 * permission flags, plus fromRaw to turn a stored role name back into an entry. Editing an entry
 * changes that role's permissions wherever its flags are read.
 */
package com.quarario.app.data

import com.quarario.app.R

/**
 * In every entry, requiresStudentName and isBillingScopedToStudent hold the same value, so both
 * are true for exactly the five roles GURU through SISWA; changing one without the other breaks
 * that pairing.
 */
enum class AppUserRole(
    val labelResId: Int,
    val canRegister: Boolean,
    val canViewReport: Boolean,
    val canInputTransactions: Boolean,
    val canAccessBilling: Boolean,
    val canManageBills: Boolean,
    val canPayBills: Boolean,
    val canManageSyncSettings: Boolean,
    val isBillingScopedToStudent: Boolean,
    val requiresStudentName: Boolean
) {
    /**
     * SUPER_USER, BENDAHARA and ADMIN carry identical flags: every permission granted and billing
     * not scoped to a student.
     */
    SUPER_USER(
        labelResId = R.string.role_super_user,
        canRegister = true,
        canViewReport = true,
        canInputTransactions = true,
        canAccessBilling = true,
        canManageBills = true,
        canPayBills = true,
        canManageSyncSettings = true,
        isBillingScopedToStudent = false,
        requiresStudentName = false
    ),
    /**
     * KEPALA may register, view reports, open billing and manage sync settings, but cannot input
     * transactions or manage or pay bills.
     */
    KEPALA(
        labelResId = R.string.role_kepala,
        canRegister = true,
        canViewReport = true,
        canInputTransactions = false,
        canAccessBilling = true,
        canManageBills = false,
        canPayBills = false,
        canManageSyncSettings = true,
        isBillingScopedToStudent = false,
        requiresStudentName = false
    ),
    BENDAHARA(
        labelResId = R.string.role_bendahara,
        canRegister = true,
        canViewReport = true,
        canInputTransactions = true,
        canAccessBilling = true,
        canManageBills = true,
        canPayBills = true,
        canManageSyncSettings = true,
        isBillingScopedToStudent = false,
        requiresStudentName = false
    ),
    ADMIN(
        labelResId = R.string.role_admin,
        canRegister = true,
        canViewReport = true,
        canInputTransactions = true,
        canAccessBilling = true,
        canManageBills = true,
        canPayBills = true,
        canManageSyncSettings = true,
        isBillingScopedToStudent = false,
        requiresStudentName = false
    ),
    /**
     * GURU and KARYAWAN grant nothing beyond registering, yet still need a student name and have
     * billing scoped to that student.
     */
    GURU(
        labelResId = R.string.role_guru,
        canRegister = true,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = false,
        canManageBills = false,
        canPayBills = false,
        canManageSyncSettings = false,
        isBillingScopedToStudent = true,
        requiresStudentName = true
    ),
    KARYAWAN(
        labelResId = R.string.role_karyawan,
        canRegister = true,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = false,
        canManageBills = false,
        canPayBills = false,
        canManageSyncSettings = false,
        isBillingScopedToStudent = true,
        requiresStudentName = true
    ),
    /**
     * WALI_SISWA and ALUMNI differ from GURU only in canPayBills being true.
     */
    WALI_SISWA(
        labelResId = R.string.role_wali_siswa,
        canRegister = true,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = false,
        canManageBills = false,
        canPayBills = true,
        canManageSyncSettings = false,
        isBillingScopedToStudent = true,
        requiresStudentName = true
    ),
    ALUMNI(
        labelResId = R.string.role_alumni,
        canRegister = true,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = false,
        canManageBills = false,
        canPayBills = true,
        canManageSyncSettings = false,
        isBillingScopedToStudent = true,
        requiresStudentName = true
    ),
    /**
     * SISWA is the only student-scoped role with canAccessBilling true.
     */
    SISWA(
        labelResId = R.string.role_siswa,
        canRegister = true,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = true,
        canManageBills = false,
        canPayBills = true,
        canManageSyncSettings = false,
        isBillingScopedToStudent = true,
        requiresStudentName = true
    ),
    /**
     * PENGUNJUNG is the only role with canRegister false; every flag here is false.
     */
    PENGUNJUNG(
        labelResId = R.string.role_pengunjung,
        canRegister = false,
        canViewReport = false,
        canInputTransactions = false,
        canAccessBilling = false,
        canManageBills = false,
        canPayBills = false,
        canManageSyncSettings = false,
        isBillingScopedToStudent = false,
        requiresStudentName = false
    );

    companion object {
        /**
         * Matches the exact, case-sensitive enum name, and anything else, including an empty or
         * lowercase string, falls back to KARYAWAN: "ADMIN" gives ADMIN but "admin" gives
         * KARYAWAN. Names are unique, so at most one entry can match.
         */
        fun fromRaw(value: String): AppUserRole =
            entries.firstOrNull { it.name == value } ?: KARYAWAN
    }
}
