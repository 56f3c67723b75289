/*
 * Maps Room entities to the app's record types and converts raw type and status strings through
 * each enum's fromRaw. Also holds a helper for a bill's last-change time and a check for endpoint
 * URLs.
 */
package com.quarario.app.data

fun TransactionEntity.toRecord(): TransactionRecord = TransactionRecord(
    id = id,
    title = title,
    amount = amount,
    category = category,
    sourceDetail = sourceDetail,
    destinationDetail = destinationDetail,
    inputByName = inputByName,
    inputByUsername = inputByUsername,
    inputByRole = inputByRole,
    inputBySchoolId = inputBySchoolId,
    timestamp = timestamp,
    type = TransactionType.fromRaw(type),
    monthKey = monthKey,
    isSynced = isSynced
)

fun BillEntity.toRecord(): BillRecord = BillRecord(
    id = id,
    studentName = studentName,
    billTitle = billTitle,
    amount = amount,
    createdAt = createdAt,
    isPaid = isPaid,
    paidAt = paidAt
)

/**
 * A paid bill uses paidAt; an unpaid one uses createdAt. For example, paidAt null and createdAt
 * 1000 give 1000.
 */
fun BillEntity.updatedAtMs(): Long = paidAt ?: createdAt

fun TeacherAttendanceEntity.toRecord(): TeacherAttendanceRecord = TeacherAttendanceRecord(
    attendanceId = attendanceId,
    deviceId = "",
    teacherName = teacherName,
    teacherUsername = teacherUsername,
    teacherRole = teacherRole,
    schoolId = schoolId,
    status = TeacherAttendanceStatus.fromRaw(status),
    attendanceType = TeacherAttendanceType.fromRaw(attendanceType),
    activityNote = activityNote,
    attendanceDate = SyncHelpers.normalizeAttendanceDate(attendanceDate, timestamp),
    latitude = latitude,
    longitude = longitude,
    locationLabel = locationLabel,
    photoBase64 = photoBase64,
    timestamp = timestamp,
    updatedAtMs = updatedAtMs,
    platform = platform,
    isSynced = isSynced
)

fun PrayerAttendanceEntity.toRecord(): PrayerAttendanceRecord = PrayerAttendanceRecord(
    prayerAttendanceId = prayerAttendanceId,
    teacherName = teacherName,
    teacherUsername = teacherUsername,
    teacherRole = teacherRole,
    schoolId = schoolId,
    prayer = PrayerAttendancePrayer.fromRaw(prayer),
    status = PrayerAttendanceStatus.fromRaw(status),
    attendanceDate = attendanceDate,
    note = note,
    timestamp = timestamp,
    updatedAtMs = updatedAtMs
)

/**
 * Case-insensitive substring match, so a URL that mentions either host anywhere returns true,
 * including in its path or query.
 */
fun String.isGoogleScriptEndpoint(): Boolean {
    return contains("script.google.com", ignoreCase = true) ||
        contains("script.googleusercontent.com", ignoreCase = true)
}
