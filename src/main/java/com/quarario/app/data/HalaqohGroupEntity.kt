package com.quarario.app.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * isActive is 1 when active. The DAO matches syncStatus against 'PENDING', 'ERROR' and 'SYNCED'.
 */
@Entity(
    tableName = "halaqoh_groups",
    indices = [Index(value = ["schoolId", "name"], unique = true), Index(value = ["updatedAt"])]
)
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
