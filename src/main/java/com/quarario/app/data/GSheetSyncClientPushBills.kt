/*
 * Pushes bills to each resolved target in turn and stops at the first failure. Targets that look
 * like domain endpoints go through a server action. Other targets load their existing rows once,
 * then update the row matching each bill's identity or create a new one, stamped with the current
 * time. The function returns true only when every target succeeds, including when there are no
 * targets.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger

internal suspend fun GSheetSyncClient.pushBills(
    targets: GSheetSyncClient.ResolvedSyncTargets,
    activeSchoolId: String,
    bills: List<BillEntity>,
    deviceId: String
): Boolean {
    (targets.pushTargets).forEach { pushTarget ->
            val ok = if (isLikelyDomainEndpoint(pushTarget.endpointUrl)) {
                pushBillsWithServerAction(pushTarget, activeSchoolId, bills, deviceId)
            } else {
                val schoolScope = resolveSchoolScope(activeSchoolId)
                // Existing rows are loaded once per target, so two bills that share a new identity
                // in one call both go to crudCreate.
                val existingRows = loadExistingBillRows(pushTarget, schoolScope)
                bills.forEach { bill ->
                    val identity = buildBillIdentity(bill)
                    val columns = billToColumnMap(
                        bill,
                        identity,
                        schoolScope,
                        deviceId,
                        System.currentTimeMillis()
                    )
                    val existing = existingRows[identity]
                    val written = if (existing != null) {
                        crudUpdateByRow(
                            config = pushTarget,
                            sheetName = billSheetName(pushTarget),
                            row = existing,
                            payload = columns
                        )
                    } else {
                        crudCreate(
                            config = pushTarget,
                            sheetName = billSheetName(pushTarget),
                            payload = columns
                        )
                    }
                    if (!written) {
                        AppLogger.w(
                            "GSheetSyncClient",
                            "pushBills failed identity=$identity endpoint=${pushTarget.endpointUrl.take(80)}"
                        )
                        // This return leaves pushBills itself, so the remaining bills and targets
                        // are skipped and rows already written stay.
                        return false
                    }
                }
                true
            }
            // Sheet failures already return above, so here ok is false only when the server action
            // fails.
            if (!ok) {
                AppLogger.w("GSheetSyncClient", "pushBills action-based failed endpoint=${pushTarget.endpointUrl.take(80)}")
                return false
            }
    }
    return true
}
