/*
 * Deletes a staff attendance record through the repository's deleteTeacherAttendance and returns
 * its Boolean.
 */
package com.quarario.app.ui

internal suspend fun FinanceViewModel.deleteStaffAttendanceDeleted(attendanceId: String): Boolean =
    repository.deleteTeacherAttendance(attendanceId)
