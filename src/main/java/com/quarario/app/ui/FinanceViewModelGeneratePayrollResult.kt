package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

/**
 * Only the item's periodKey is used. The draft is not overwritten: a period that has one keeps it,
 * with the items its slips wrote.
 */
internal suspend fun FinanceViewModel.generatePayrollResult(
    item: FinanceViewModel.PendingPayrollSyncItem,
    actorUsername: String,
    actorRole: String
): PayrollActionResult =
    repository.generatePayrollRun(item.periodKey, false, actorUsername, actorRole)
