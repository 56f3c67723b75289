/*
 * Pays a payroll run through the repository; unlike approval and generation, this call has no
 * timeout around it.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

private suspend fun FinanceViewModel.payResult(runId: String, actorUsername: String, actorRole: String): PayrollActionResult =
    repository.payPayrollRun(runId, actorUsername, actorRole)
