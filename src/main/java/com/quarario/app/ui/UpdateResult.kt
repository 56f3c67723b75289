/*
 * Sends an item update for a payroll run to the repository within a twenty-second limit.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult
import kotlinx.coroutines.withTimeout

suspend fun FinanceViewModel.updateResult(
    runId: String,
    cleanedUsername: String,
    itemPayload: String,
    actorUsername: String,
    actorRole: String,
): PayrollActionResult = withTimeout(20000L) {
    // Arguments go by position, so this order must match updatePayrollRunItem's parameters.
    repository.updatePayrollRunItem(
        runId,
        cleanedUsername,
        itemPayload,
        actorUsername,
        actorRole,
    )
}
