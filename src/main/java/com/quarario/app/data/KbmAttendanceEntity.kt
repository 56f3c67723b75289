package com.quarario.app.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * sessionId, syncStatus and updatedAt are indexed to back the DAO's per-session, pending and
 * ordered queries. A student has at most one row per session.
 */
@Entity(
    tableName = "kbm_attendance_items",
    indices = [Index(value = ["sessionId", "studentId"], unique = true)]
)
data class KbmAttendanceEntity(
    @PrimaryKey val id: String,
    @ColumnInfo(index = true) val sessionId: String,
    @ColumnInfo(index = true) val studentId: String,
    val status: String,
    val note: String,
    @ColumnInfo(index = true) val syncStatus: String,
    @ColumnInfo(index = true) val updatedAt: Long,
    val createdAt: Long
)
