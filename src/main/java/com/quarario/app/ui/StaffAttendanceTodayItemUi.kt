/*
 * Wraps one attendance record with its computed late minutes and a late flag.
 */
package com.quarario.app.ui

import com.quarario.app.data.TeacherAttendanceRecord

data class StaffAttendanceTodayItemUi(
    val record: TeacherAttendanceRecord,
    val lateMinutes: Int,
    val isLate: Boolean
)
