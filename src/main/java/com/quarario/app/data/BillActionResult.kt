/*
 * Outcome of a bill action, with a success flag and a message.
 */
package com.quarario.app.data

data class BillActionResult(
    val success: Boolean,
    val message: String
)
