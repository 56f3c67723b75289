/*
 * Holds the outcome of one remote settings call; unconfigured or missing settings lead to a local
 * upload.
 */
package com.quarario.app.data

data class UserSettingsRemoteResult(
    val success: Boolean,
    val message: String,
    val configured: Boolean = false,
    val settings: UserServerSettings? = null,
    val updatedAtMs: Long = 0L
)
