/*
 * Pushes one month's transactions to each push target. Endpoints that look like domain endpoints
 * go through a server action, and the others are written row by row via CRUD. Unlike the master
 * data push, any failure returns false at once and skips the remaining transactions and targets.
 * True therefore means every target succeeded, or there were none.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger

internal suspend fun GSheetSyncClient.pushTransactionsAll(
    targets: GSheetSyncClient.ResolvedSyncTargets,
    activeSchoolId: String,
    monthKey: String,
    transactions: List<TransactionEntity>,
    deviceId: String
): Boolean {
    targets.pushTargets.forEach { config ->
        if (isLikelyDomainEndpoint(config.endpointUrl)) {
            val okByAction = pushTransactionsWithServerAction(
                config = config,
                activeSchoolId = activeSchoolId,
                monthKey = monthKey,
                transactions = transactions,
                deviceId = deviceId
            )
            if (!okByAction) {
                AppLogger.w("GSheetSyncClient", "pushTransactions action-based failed month=$monthKey endpoint=${config.endpointUrl.take(80)}")
                return false
            }
            return@forEach
        }

        val fallbackSchoolId = resolveSchoolScope(activeSchoolId)
        // Existing rows are loaded once per target and matched by local transaction id, so a
        // transaction already on the sheet is updated rather than appended again.
        val existingRowByLocalId = loadExistingTransactionRows(config, fallbackSchoolId, deviceId, monthKey)
        transactions.forEach { txn ->
            val inputSchoolId = resolveSchoolScope(activeSchoolId, txn.inputBySchoolId.trim())
            val syncKey = txn.syncKey.trim().ifBlank { buildTransactionSyncKey(deviceId, monthKey, txn.id) }
            // Keeps the update time no earlier than the transaction timestamp, e.g. updatedAtMs 0
            // with timestamp 1700 gives 1700.
            val updatedAtMs = txn.updatedAtMs.coerceAtLeast(txn.timestamp)
            val rowValues = transactionToColumnMap(txn, syncKey, inputSchoolId, deviceId, monthKey, updatedAtMs)
            val existingRow = existingRowByLocalId[txn.id]
            val sheet = transactionSheetName(config)
            val ok = if (existingRow != null) {
                crudUpdateByRow(config, sheet, existingRow, rowValues)
            } else {
                crudCreate(config, sheet, rowValues)
            }
            if (!ok) {
                AppLogger.w("GSheetSyncClient", "pushTransactions failed localId=${txn.id} month=$monthKey endpoint=${config.endpointUrl.take(80)}")
                return false
            }
        }
    }
    return true
}
