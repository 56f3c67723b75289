/*
 * Gathers shared compile-time names and sizes: database file names, log tags, sync action labels,
 * batch sizes, and two key-format patterns.
 */
package com.quarario.app.data

import kotlin.text.Regex

object FinanceConstants {
    const val BILLING_DATABASE_NAME = "billing.db"
    const val TEACHER_ATTENDANCE_DATABASE_NAME = "teacher_attendance.db"
    const val PULL_BATCH_SIZE = 300
    const val BILL_PULL_BATCH_SIZE = 300

    const val TAG_TRANSACTION = "TransactionRepository"
    const val TAG_BILL = "BillRepository"
    const val TAG_ATTENDANCE = "AttendanceRepository"
    const val TAG_BACKUP = "BackupRepository"
    const val TAG_SCHOOL = "SchoolAccountRepository"

    const val SYNC_ACTION_UPSERT = "UPSERT"
    const val SYNC_ACTION_UPDATE = "UPDATE"
    const val SYNC_ACTION_DELETE = "DELETE"

    const val SYNC_BATCH_SIZE = 100
    const val ATTENDANCE_SYNC_BATCH_SIZE = 40

    /**
     * Matches four digits, an underscore, then two digits; this checks shape only, not whether the
     * digits form a real month.
     */
    val MONTH_KEY_REGEX = Regex("\\d{4}_\\d{2}")
    val ATTENDANCE_DATE_REGEX = Regex("\\d{4}-\\d{2}-\\d{2}")
}
