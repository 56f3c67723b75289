/*
 * Reports counts of imported, unmapped-user and skipped entries, plus a source label.
 */
package com.quarario.app.data

data class TeachingScheduleImportSummary(
    val imported: Int,
    val withoutMappedUser: Int,
    val skipped: Int,
    val sourceLabel: String
)
