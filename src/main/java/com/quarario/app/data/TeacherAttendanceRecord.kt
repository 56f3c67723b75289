/*
 * Holds one teacher attendance entry: who, which school, status and type, GPS position with a
 * label, a Base64 photo string and millisecond timestamps; isSynced defaults to false, so new
 * records start unsynced.
 */
package com.quarario.app.data

data class TeacherAttendanceRecord(
    val attendanceId: String,
    val deviceId: String,
    val teacherName: String,
    val teacherUsername: String,
    val teacherRole: String,
    val schoolId: String,
    val status: TeacherAttendanceStatus,
    val attendanceType: TeacherAttendanceType,
    val activityNote: String,
    val attendanceDate: String,
    val latitude: Double,
    val longitude: Double,
    val locationLabel: String,
    val photoBase64: String,
    val timestamp: Long,
    val updatedAtMs: Long,
    val platform: String,
    val isSynced: Boolean = false
)
