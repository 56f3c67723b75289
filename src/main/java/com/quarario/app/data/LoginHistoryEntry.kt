/*
 * Records one login attempt; successful defaults to true when omitted.
 */
package com.quarario.app.data

data class LoginHistoryEntry(
    val username: String,
    val timestampMs: Long,
    val deviceLabel: String,
    val successful: Boolean = true
)
