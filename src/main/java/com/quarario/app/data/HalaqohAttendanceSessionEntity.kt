package com.quarario.app.data

/**
 * dateKey is a plain String, so this type does not enforce any date format.
 */
data class HalaqohAttendanceSessionEntity(
    val id: String,
    val dateKey: String,
    val groupId: String,
    val groupName: String,
    val musyrifUsername: String,
    val notes: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long,
)
