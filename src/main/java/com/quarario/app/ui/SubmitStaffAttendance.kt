/*
 * Adapts an eleven-argument callback to the view model's staff attendance submit. Every value is
 * passed through in declaration order, with no checks or conversion here.
 */
package com.quarario.app.ui

import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType

/**
 * Callers pass arguments by position in this order: name, username, role, status, type, note,
 * photo, latitude, longitude, label, then time in milliseconds.
 */
internal class SubmitStaffAttendance(private val viewModel: FinanceViewModel) : (String, String, String, TeacherAttendanceStatus, TeacherAttendanceType, String, String, Double, Double, String, Long) -> Unit {
    override fun invoke(
        teacherName: String,
        teacherUsername: String,
        teacherRole: String,
        status: TeacherAttendanceStatus,
        attendanceType: TeacherAttendanceType,
        activityNote: String,
        photoBase64: String,
        latitude: Double,
        longitude: Double,
        locationLabel: String,
        timeMillis: Long
    ) {
        viewModel.submitStaffAttendance(
            teacherName,
            teacherUsername,
            teacherRole,
            status,
            attendanceType,
            activityNote,
            photoBase64,
            latitude,
            longitude,
            locationLabel,
            timeMillis
        )
    }
}
