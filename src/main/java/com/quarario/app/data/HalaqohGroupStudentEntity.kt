/*
 * Room row linking a student to a halaqoh group; the unique index keeps each student once per
 * group, and sync fields follow the group rows.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "halaqoh_group_students",
    indices = [Index(value = ["groupId", "studentId"], unique = true), Index(value = ["updatedAt"])]
)
data class HalaqohGroupStudentEntity(
    @PrimaryKey val id: String,
    val groupId: String,
    val studentId: String,
    val studentName: String,
    val isActive: Int,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long
)
