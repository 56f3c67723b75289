/*
 * Describes one student change with its ids, timing, sync state and optional record.
 */
package com.quarario.app.data

data class StudentChangeDto(
    val localId: String,
    val serverId: String? = null,
    val operation: String,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: String? = null,
    val student: StudentDto? = null
)
