/*
 * Room table of targets for a group, with an active flag, a sync status and timestamps; indexed
 * for lookups by group and active flag and by update time.
 */
package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "halaqoh_targets",
    indices = [Index(value = ["groupId", "isActive"]), Index(value = ["updatedAt"])]
)
/**
 * A whole-row value; `id` is the primary key, so inserting an existing id conflicts under Room's
 * rules.
 */
data class HalaqohTargetEntity(
    @PrimaryKey val id: String,
    val groupId: String,
    val targetType: String,
    val targetValue: String,
    val periodLabel: String,
    val notes: String,
    val isActive: Int,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long
)
