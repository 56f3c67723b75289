package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The DAO filters begin with schoolId and dateKey, which are the leading columns of the composite
 * index.
 */
@Entity(
    tableName = "staff_reminder_log",
    indices = [Index(value = ["schoolId", "dateKey", "username", "sentAtMs"]), Index(value = ["sentAtMs"])]
)
data class StaffReminderLogEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val schoolId: String,
    val dateKey: String,
    val username: String,
    val fullName: String,
    val role: String,
    val method: String,
    val status: String,
    val sentAtMs: Long,
    val messagePreview: String,
)
