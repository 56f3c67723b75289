/*
 * Pairs a pass/fail flag with a message string, and equality compares both fields.
 */
package com.quarario.app.ui

data class ValidationResult(
    val ok: Boolean,
    val message: String
)
