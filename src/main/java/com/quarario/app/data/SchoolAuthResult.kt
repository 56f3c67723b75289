/*
 * Bundles a success flag, a message and an optional SchoolAccount.
 */
package com.quarario.app.data

/**
 * schoolAccount is null unless a caller passes one.
 */
data class SchoolAuthResult(
    val success: Boolean,
    val message: String,
    val schoolAccount: SchoolAccount? = null
)
