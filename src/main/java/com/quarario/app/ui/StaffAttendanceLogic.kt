/*
 * Works out today's staff attendance: which staff-tab users have no record yet, a count summary,
 * and how late each check-in was against that user's configured check-in time. Usernames are
 * matched after trimming and lowercasing. Lateness compares minutes of the day in the device's
 * default time zone.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.AttendanceSettings
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceType
import com.quarario.app.data.UserAccessProfile
import java.time.Instant
import java.time.ZoneId

fun buildUsersNotYetAttendance(
    users: List<AppUserRecord>,
    todayRecords: List<TeacherAttendanceRecord>
): List<AppUserRecord> {
    val staffUsers = users
        .filter { hasStaffTabAccess(it) }
        .filter { it.username.isNotBlank() }
    // Matching ignores case and surrounding whitespace; blank record usernames are dropped so they
    // match no one.
    val doneUsernames = todayRecords.map { it.teacherUsername.trim().lowercase() }.filter { it.isNotBlank() }.toSet()
    return staffUsers.filter { it.username.trim().lowercase() !in doneUsernames }
}

fun buildTodayStaffSummary(
    users: List<AppUserRecord>,
    todayRecords: List<TeacherAttendanceRecord>,
    settings: AttendanceSettings
): StaffDailySummaryUi {
    val notYet = buildUsersNotYetAttendance(users, todayRecords)
    // Counts distinct users with any record today, so a user with several records counts once.
    val doneUsernames = todayRecords.map { it.teacherUsername.trim().lowercase() }.filter { it.isNotBlank() }.toSet()
    val lateCount = todayRecords.count {
        it.attendanceType == TeacherAttendanceType.CHECK_IN && computeLateMinutes(it, settings) > 0
    }
    return StaffDailySummaryUi(
        users.count { hasStaffTabAccess(it) },
        doneUsernames.size,
        notYet.size,
        lateCount
    )
}

private fun hasStaffTabAccess(user: AppUserRecord): Boolean {
    // Users with role PENGUNJUNG are excluded before the access profile is consulted.
    if (user.role == AppUserRole.PENGUNJUNG) return false
    return UserAccessProfile.fromRaw(user.accessProfileRaw, user.role).canOpenStaffTab
}

fun computeLateMinutes(record: TeacherAttendanceRecord, settings: AttendanceSettings): Int {
    if (record.attendanceType != TeacherAttendanceType.CHECK_IN) return 0
    val expectedMinutes = parseClockToMinutesOfDay(
        settings.forUsername(record.teacherUsername).checkInTime
    )
    val actualMinutes = epochMillisToMinutesOfDay(record.timestamp)
    // Early arrivals give 0; e.g. expected 07:00 (420) and a check-in at 07:15 (435) gives 15.
    return (actualMinutes - expectedMinutes).coerceAtLeast(0)
}

fun parseClockToMinutesOfDay(rawTime: String): Int {
    val parts = rawTime.trim().split(":")
    val hour = parts.getOrNull(0)?.toIntOrNull() ?: 0
    val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0
    // Missing or non-numeric parts become 0 and out-of-range values are clamped, so "25:70" gives
    // 23*60+59 = 1439.
    return hour.coerceIn(0, 23) * 60 + minute.coerceIn(0, 59)
}

fun epochMillisToMinutesOfDay(epochMillis: Long): Int {
    val localTime = Instant.ofEpochMilli(epochMillis).atZone(ZoneId.systemDefault()).toLocalTime()
    return (localTime.hour * 60) + localTime.minute
}
