/*
 * Domain form of an attendance mark, using typed prayer and status values and carrying no local
 * row id or sync flags.
 */
package com.quarario.app.data

data class PrayerAttendanceRecord(
    val prayerAttendanceId: String,
    val teacherName: String,
    val teacherUsername: String,
    val teacherRole: String,
    val schoolId: String,
    val prayer: PrayerAttendancePrayer,
    val status: PrayerAttendanceStatus,
    val attendanceDate: String,
    val note: String,
    val timestamp: Long,
    val updatedAtMs: Long
)
