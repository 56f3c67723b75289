/*
 * Packs one staff attendance check-in into a TeacherAttendanceDraft, hands it to the repository,
 * and returns the repository's result unchanged.
 */
package com.quarario.app.ui

import com.quarario.app.data.TeacherAttendanceDraft
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceSubmitResult
import com.quarario.app.data.TeacherAttendanceType

/**
 * Submit absensi staf (guru/karyawan) ke repository.
 */
suspend fun FinanceViewModel.submitStaffAttendanceResult(
    resolvedTeacherName: String,
    username: String,
    resolvedTeacherRole: String,
    schoolId: String,
    status: TeacherAttendanceStatus,
    attendanceType: TeacherAttendanceType,
    activityNote: String,
    latitude: Double,
    longitude: Double,
    locationLabel: String,
    photoBase64: String,
    timestamp: Long
): TeacherAttendanceSubmitResult {
    // No argument is trimmed, checked or defaulted here. Each value goes straight into the draft,
    // so callers must resolve the name, role, location and photo beforehand.
    return repository.submitTeacherAttendance(
        draft = TeacherAttendanceDraft(
            teacherName = resolvedTeacherName,
            teacherUsername = username,
            teacherRole = resolvedTeacherRole,
            schoolId = schoolId,
            status = status,
            attendanceType = attendanceType,
            activityNote = activityNote,
            latitude = latitude,
            longitude = longitude,
            locationLabel = locationLabel,
            photoBase64 = photoBase64,
            timestamp = timestamp
        )
    )
}
