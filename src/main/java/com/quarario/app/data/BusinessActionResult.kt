/*
 * Outcome of an action, with a message and an optional typed payload.
 */
package com.quarario.app.data

data class BusinessActionResult<T>(
    val success: Boolean,
    val message: String,
    val payload: T? = null
)
