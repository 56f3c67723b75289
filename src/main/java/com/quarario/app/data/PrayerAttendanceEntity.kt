/*
 * Room table row for one prayer attendance mark, with an autoincrement key, a separate unique
 * string id, and sync bookkeeping fields.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique prayerAttendanceId index is what makes REPLACE inserts overwrite a mark; the other
 * indexes match the DAO's teacher and date filter, its timestamp ordering, and the pendingSync
 * queue order.
 */
@Entity(
    tableName = "prayer_attendance",
    indices = [
        Index(value = ["prayerAttendanceId"], unique = true),
        Index(value = ["schoolId", "teacherUsername", "attendanceDate"]),
        Index(value = ["timestamp"]),
        Index(value = ["isSynced", "lastSyncAttemptMs"])
    ]
)
data class PrayerAttendanceEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val prayerAttendanceId: String,
    val teacherName: String,
    val teacherUsername: String,
    val teacherRole: String,
    val schoolId: String,
    val prayer: String,
    val status: String,
    val attendanceDate: String,
    val note: String = "",
    val timestamp: Long,
    val updatedAtMs: Long,
    val isSynced: Boolean = false,
    val lastSyncAttemptMs: Long = 0L
)
