/*
 * Calls payResultAction for one run, limited to twenty seconds; past that, withTimeout cancels it
 * and throws TimeoutCancellationException.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult
import kotlinx.coroutines.withTimeout

suspend fun FinanceViewModel.payResult(
    runId: String,
    actorUsername: String,
    actorRole: String,
): PayrollActionResult = withTimeout(20000L) {
    payResultAction(
        runId = runId,
        actorUsername = actorUsername,
        actorRole = actorRole,
    )
}
