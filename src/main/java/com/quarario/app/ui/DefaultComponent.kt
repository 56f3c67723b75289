/*
 * Holds a named component with a type and a Long amount.
 */
package com.quarario.app.ui

internal data class DefaultComponent(
    val name: String,
    val type: String,
    val amount: Long
)
