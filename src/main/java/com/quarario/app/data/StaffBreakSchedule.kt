/*
 * Immutable record of one staff break window, with start and end times kept as unparsed strings.
 */
package com.quarario.app.data

data class StaffBreakSchedule(
    val id: String,
    val staffName: String,
    val username: String,
    val breakStartTime: String,
    val breakEndTime: String,
    val note: String,
    val createdAtMs: Long
)
