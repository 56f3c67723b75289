/*
 * Submits a payroll run through the repository, naming the actor's username and role as requester,
 * within a twenty-second limit.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult
import kotlinx.coroutines.withTimeout

suspend fun FinanceViewModel.submitResult(
    runId: String,
    actorUsername: String,
    actorRole: String,
): PayrollActionResult = withTimeout(20000L) {
    repository.submitPayrollRun(
        payrollRunId = runId,
        requestedByUsername = actorUsername,
        requestedByRole = actorRole,
    )
}
