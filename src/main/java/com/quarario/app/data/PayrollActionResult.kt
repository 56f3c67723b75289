/*
 * Outcome of one payroll action: success flag, message text and key-value payload.
 */
package com.quarario.app.data

data class PayrollActionResult(
    val success: Boolean,
    val message: String = "",
    val payload: Map<String, Any> = emptyMap()
)
