/*
 * Saves payroll master data by normalizing the pending item's two JSON array strings and sending
 * them to the repository.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult
import com.quarario.app.data.PayrollMasterPayload

internal suspend fun FinanceViewModel.savePayrollMasterResult(
    item: FinanceViewModel.PendingPayrollSyncItem,
    actorUsername: String,
    actorRole: String
): PayrollActionResult {
    val payload = PayrollMasterPayload(
        staffProfilesJson = normalizeJsonArrayString(item.staffProfilesJson),
        componentMastersJson = normalizeJsonArrayString(item.componentMastersJson)
    )
    // The repository's result is returned without further handling.
    return repository.savePayrollMaster(payload, actorUsername, actorRole)
}
