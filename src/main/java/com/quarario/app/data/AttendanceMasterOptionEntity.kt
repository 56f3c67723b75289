/*
 * Room row for one attendance master option, unique per school, type and value, with a text sync
 * status and two timestamps. syncStatus and updatedAt are indexed, matching the pending-sync
 * filter and ordering.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "attendance_master_options",
    indices = [
        Index(value = ["schoolId", "optionType", "optionValue"], unique = true),
        Index(value = ["syncStatus"]),
        Index(value = ["updatedAt"])
    ]
)
data class AttendanceMasterOptionEntity(
    @PrimaryKey val id: String,
    val schoolId: String,
    val optionType: String,
    val optionValue: String,
    val source: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long
)
