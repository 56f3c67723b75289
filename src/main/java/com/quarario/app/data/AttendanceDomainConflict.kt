/*
 * Pairs local and server attendance ids with a reason and both update times.
 */
package com.quarario.app.data

data class AttendanceDomainConflict(
    val localId: String,
    val serverId: String,
    val reason: String,
    val serverUpdatedAt: Long,
    val clientUpdatedAt: Long
)
