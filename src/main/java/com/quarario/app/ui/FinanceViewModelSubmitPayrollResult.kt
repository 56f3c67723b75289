/*
 * Submits a payroll run through the repository, passing the run id, actor username and role
 * unchanged.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

internal suspend fun FinanceViewModel.submitPayrollResult(
    runId: String,
    actorUsername: String,
    actorRole: String
): PayrollActionResult = repository.submitPayrollRun(runId, actorUsername, actorRole)
