/*
 * Room entity for attendance_students. The unique (dateKey, studentId) index keeps one row per
 * student per day, so REPLACE inserts overwrite it even under a new id.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Entitas untuk tracking kehadiran siswa harian.
 */
@Entity(
    tableName = "attendance_students",
    indices = [Index(value = ["dateKey", "studentId"], unique = true)]
)
data class AttendanceStudentEntity(
    @PrimaryKey
    val id: String,
    val studentId: String,
    val dateKey: String,
    val kelas: String,
    val status: String,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long
)
