/*
 * Generates a payroll run for a cleaned period through the repository, throwing a timeout after 20
 * seconds.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

import kotlinx.coroutines.withTimeout

private suspend fun FinanceViewModel.generateResult(cleanedPeriod: String, actorUsername: String, actorRole: String): PayrollActionResult =
    withTimeout(20_000L) { repository.generatePayrollRun(cleanedPeriod, true, actorUsername, actorRole) }
