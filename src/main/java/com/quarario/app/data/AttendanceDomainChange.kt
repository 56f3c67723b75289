/*
 * Holds one attendance change: local and optional server ids, operation, timestamps and record
 * fields.
 */
package com.quarario.app.data

data class AttendanceDomainChange(
    val localId: String,
    val serverId: String? = null,
    val operation: String,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val record: Map<String, Any?> = emptyMap()
)
