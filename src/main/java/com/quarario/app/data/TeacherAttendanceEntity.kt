/*
 * Room table row for one teacher attendance record, holding identity, location, time, a Base64
 * photo and sync bookkeeping.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "teacher_attendance",
    indices = [Index(value = ["attendanceId"], unique = true)]
)
/**
 * The default id of 0 lets Room assign the key on insert, and new rows start unsynced with no
 * recorded sync attempt.
 */
data class TeacherAttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val attendanceId: String,
    val teacherName: String,
    val teacherUsername: String,
    val teacherRole: String,
    val schoolId: String,
    val status: String,
    val attendanceType: String = "CHECK_IN",
    val activityNote: String = "",
    val attendanceDate: String,
    val latitude: Double,
    val longitude: Double,
    val locationLabel: String,
    val photoBase64: String,
    val timestamp: Long,
    val updatedAtMs: Long,
    val platform: String = "ANDROID",
    val isSynced: Boolean = false,
    val lastSyncAttemptMs: Long = 0L,
)
