/*
 * Saves payroll master data through the repository, tagged with the requesting actor, within a
 * twenty-second limit.
 */
package com.quarario.app.ui

import com.quarario.app.data.PayrollActionResult
import com.quarario.app.data.PayrollMasterPayload
import kotlinx.coroutines.withTimeout

suspend fun FinanceViewModel.saveMasterResult(
    staffProfilesJson: String,
    componentMastersJson: String,
    actorUsername: String,
    actorRole: String,
): PayrollActionResult = withTimeout(20000L) {
    // Both JSON strings pass through normalizeJsonArrayString before the payload is built, so the
    // repository only sees their normalized form; a timeout throws TimeoutCancellationException.
    repository.savePayrollMaster(
        PayrollMasterPayload(
            staffProfilesJson = normalizeJsonArrayString(staffProfilesJson),
            componentMastersJson = normalizeJsonArrayString(componentMastersJson),
        ),
        requestedByUsername = actorUsername,
        requestedByRole = actorRole,
    )
}
