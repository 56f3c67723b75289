package com.quarario.app.data

/**
 * This stored row adds ids, sync state and timestamps to HalaqohAttendanceItemInput's fields.
 */
data class HalaqohAttendanceItemEntity(
    val id: String,
    val sessionId: String,
    val studentId: String,
    val status: String,
    val note: String,
    val syncStatus: String,
    val updatedAt: Long,
    val createdAt: Long,
)
