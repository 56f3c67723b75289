/*
 * Room table of attendance sessions; its unique index allows one row per dateKey and groupId pair,
 * and updatedAt is indexed separately.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "halaqoh_attendance_sessions",
    indices = [Index(value = ["dateKey", "groupId"], unique = true), Index(value = ["updatedAt"])]
)
data class HalaqohAttendanceSessionEntity(
    @PrimaryKey val id: String,
    val dateKey: String,
    val groupId: String,
    val groupName: String,
    val musyrifUsername: String,
    val notes: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long,
)
