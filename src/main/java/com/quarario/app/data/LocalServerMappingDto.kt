/*
 * Pairs a local id with a server id; status defaults to null.
 */
package com.quarario.app.data

data class LocalServerMappingDto(
    val localId: String,
    val serverId: String,
    val status: String? = null
)
