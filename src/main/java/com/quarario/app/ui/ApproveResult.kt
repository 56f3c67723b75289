/*
 * Approves a payroll run through the repository; withTimeout cancels the call and throws after 20
 * seconds.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

import kotlinx.coroutines.withTimeout

private suspend fun FinanceViewModel.approveResult(runId: String, actorUsername: String, actorRole: String): PayrollActionResult =
    withTimeout(20_000L) { repository.approvePayrollRun(runId, actorUsername, actorRole) }
