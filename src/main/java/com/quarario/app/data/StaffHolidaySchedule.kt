/*
 * Immutable record of one staff holiday, with the date and period type kept as plain strings.
 */
package com.quarario.app.data

data class StaffHolidaySchedule(
    val id: String,
    val staffName: String,
    val username: String,
    val holidayDate: String,
    val periodType: String,
    val note: String,
    val createdAtMs: Long
)
