/*
 * Outcome of a user list request, with users empty on failure.
 */
package com.quarario.app.data

data class UserDirectoryListResult(
    val success: Boolean,
    val message: String,
    val users: List<UserDirectoryUserRecord>
)
