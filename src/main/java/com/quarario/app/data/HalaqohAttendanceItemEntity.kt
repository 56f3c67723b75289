/*
 * Room table of per-student attendance entries; its unique index allows one row per sessionId and
 * studentId pair, and updatedAt is indexed separately.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "halaqoh_attendance_items",
    indices = [Index(value = ["sessionId", "studentId"], unique = true), Index(value = ["updatedAt"])]
)
data class HalaqohAttendanceItemEntity(
    @PrimaryKey val id: String,
    val sessionId: String,
    val studentId: String,
    val status: String,
    val note: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long,
)
