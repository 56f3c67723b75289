/*
 * Outcome of a sign-in, where user and authToken may be absent.
 */
package com.quarario.app.data

data class UserDirectoryLoginResult(
    val success: Boolean,
    val message: String,
    val user: UserDirectoryUserRecord? = null,
    val authToken: String = ""
)
