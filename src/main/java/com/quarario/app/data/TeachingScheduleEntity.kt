/*
 * Maps one teaching-schedule entry to a row of the Room table teaching_schedules, keyed by its
 * string id.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * No field has a default, so a row can only be built with every value given, including school,
 * source, active flag and both timestamps.
 */
@Entity(tableName = "teaching_schedules")
data class TeachingScheduleEntity(
    @PrimaryKey val id: String,
    val schoolId: String,
    val teacherUsername: String,
    val teacherName: String,
    val dayOfWeek: Int,
    val periodStart: Int,
    val periodEnd: Int,
    val startTime: String,
    val endTime: String,
    val subjectName: String,
    val className: String,
    val classroom: String,
    val groupName: String,
    val academicYear: String,
    val semester: String,
    val source: String,
    val isActive: Boolean,
    val updatedAt: Long,
    val createdAt: Long
)
