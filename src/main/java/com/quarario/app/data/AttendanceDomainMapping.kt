/*
 * Links a local attendance id to its server id, optionally with a status.
 */
package com.quarario.app.data

data class AttendanceDomainMapping(
    val localId: String,
    val serverId: String,
    val status: String? = null
)
