/*
 * Staff attendance totals for one day: target, attended, pending, late.
 */
package com.quarario.app.ui

data class StaffDailySummaryUi(
    val totalTarget: Int,
    val totalAttended: Int,
    val totalNotYet: Int,
    val totalLate: Int
)
