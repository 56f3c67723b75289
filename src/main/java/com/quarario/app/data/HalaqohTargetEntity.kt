package com.quarario.app.data

/**
 * One target for a group; isActive is an Int, not a Boolean.
 */
data class HalaqohTargetEntity(
    val id: String,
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
