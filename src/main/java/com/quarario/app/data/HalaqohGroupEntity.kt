package com.quarario.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * isActive is 1 when active. The DAO matches syncStatus against 'pending', 'error' and 'synced'.
 */
@Entity(tableName = "halaqoh_groups")
data class HalaqohGroupEntity(
    @PrimaryKey val id: String,
    val schoolId: String,
    val name: String,
    val musyrifUsername: String,
    val musyrifName: String,
    val level: String,
    val isActive: Int,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long
)
