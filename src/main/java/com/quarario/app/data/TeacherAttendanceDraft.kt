/*
 * Holds the values of one teacher attendance entry: who, which school, status and type, date, GPS
 * coordinates with a label, a Base64 photo and a timestamp. When left out, the defaults are
 * PRESENT, CHECK_IN, empty id/date/note and ANDROID.
 */
package com.quarario.app.data

data class TeacherAttendanceDraft(
    val attendanceId: String = "",
    val teacherName: String,
    val teacherUsername: String,
    val teacherRole: String,
    val schoolId: String,
    val status: TeacherAttendanceStatus = TeacherAttendanceStatus.PRESENT,
    val attendanceType: TeacherAttendanceType = TeacherAttendanceType.CHECK_IN,
    val activityNote: String = "",
    val attendanceDate: String = "",
    val latitude: Double,
    val longitude: Double,
    val locationLabel: String,
    val photoBase64: String,
    val timestamp: Long,
    val platform: String = "ANDROID"
)
