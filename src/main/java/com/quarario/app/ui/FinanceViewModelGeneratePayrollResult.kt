package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult

/**
 * Only the item's periodKey is used. The flag is always true here.
 */
internal suspend fun FinanceViewModel.generatePayrollResult(
    item: FinanceViewModel.PendingPayrollSyncItem,
    actorUsername: String,
    actorRole: String
): PayrollActionResult =
    repository.generatePayrollRun(item.periodKey, true, actorUsername, actorRole)
