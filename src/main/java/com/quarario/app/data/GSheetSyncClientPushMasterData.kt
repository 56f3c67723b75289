/*
 * Pushes master data (income and expense template groups, cash accounts and the chip model) to
 * each push target. It tries the server action first and falls back to per-row CRUD writes only
 * for a target whose action failed. In the fallback, each of the four keys is one sheet row
 * matched on scope in column A and key in column B, updated in place if found and created
 * otherwise. The call succeeds when at least one target accepted everything.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger

internal suspend fun GSheetSyncClient.pushMasterDataAll(
    targets: GSheetSyncClient.ResolvedSyncTargets,
    activeSchoolId: String,
    incomeGroups: List<TemplateGroup>,
    expenseGroups: List<TemplateGroup>,
    cashAccounts: List<String>,
    chipModel: TransactionChipModel,
    nowMs: Long,
    schoolScope: String
): Boolean {
    // Counts targets that fully succeeded; with no push targets it stays 0 and the function
    // returns false.
    var successCount = 0
    targets.pushTargets.forEach { config ->
        val okByAction = pushMasterDataWithServerAction(
            config = config,
            activeSchoolId = activeSchoolId,
            incomeGroups = incomeGroups,
            expenseGroups = expenseGroups,
            cashAccounts = cashAccounts,
            chipModel = chipModel
        )
        if (okByAction) {
            successCount += 1
            return@forEach
        }

        // Server action failed: fall back to writing each master data row via CRUD calls.
        val rows = listOf(
            Triple("incomeGroups", templateGroupsToJson(incomeGroups).toString(), nowMs),
            Triple("expenseGroups", templateGroupsToJson(expenseGroups).toString(), nowMs),
            Triple("cashAccounts", stringListToJsonArray(cashAccounts).toString(), nowMs),
            Triple("chipModel", chipModel.id, nowMs)
        )
        // A target counts only if all four rows are written; the first failed row stops the rest
        // for this target, but later targets are still tried.
        var okConfig = true
        for ((key, value, updatedAtMs) in rows) {
            val findValues = mapOf("A" to schoolScope, "B" to key)
            val rowValues = mapOf("A" to schoolScope, "B" to key, "C" to value, "D" to updatedAtMs.toString())
            val sheet = masterDataSheetName(config)
            val existingRow = crudFindFirstRow(config, sheet, findValues)
            val ok = if (existingRow != null) {
                crudUpdateByRow(config, sheet, existingRow, rowValues)
            } else {
                crudCreate(config, sheet, rowValues)
            }
            if (!ok) {
                okConfig = false
                AppLogger.w("GSheetSyncClient", "pushMasterData failed key=$key endpoint=${config.endpointUrl.take(80)}")
                break
            }
        }
        if (okConfig) successCount += 1
    }
    return successCount > 0
}
