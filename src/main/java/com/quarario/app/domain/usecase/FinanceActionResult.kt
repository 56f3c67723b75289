/*
 * Bundles optional auth and billing messages with two flags, all defaulting to absent or false.
 */
package com.quarario.app.domain.usecase

data class FinanceActionResult(
    val authMessage: String? = null,
    val billingMessage: String? = null,
    val shouldRefreshReport: Boolean = false,
    val shouldEnqueueRealtimeSync: Boolean = false
)
