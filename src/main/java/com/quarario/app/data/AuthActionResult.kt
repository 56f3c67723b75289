/*
 * Carries the outcome of an authentication action as a success flag plus a message.
 */
package com.quarario.app.data

data class AuthActionResult(
    val success: Boolean,
    val message: String
)
