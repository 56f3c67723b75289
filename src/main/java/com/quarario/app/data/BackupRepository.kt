/*
 * Builds a backup snapshot from every known monthly transaction database, the bill table, the
 * income and expense template groups and the cash accounts, and restores such a snapshot. Building
 * reads each month database in turn and merges its rows into one timestamp-sorted list before
 * FinanceBackupCodec.createSnapshot packs everything. Restoring first clears local transactions,
 * bills and remote sync state, then writes each row into the database of its month. It then
 * inserts bills, replaces groups and accounts, and finally switches the active month.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BackupRepository(
    private val databaseManager: MonthlyDatabaseManager,
    private val billDao: BillDao,
    private val templateGroupStore: TemplateGroupStore,
    private val cashAccountStore: CashAccountStore,
    private val remoteSyncStateStore: RemoteSyncStateStore,
    private val transactionRepository: TransactionRepository
) {

    /**
     * Transaction rows are gathered on Dispatchers.Default, while bills are read on the caller's
     * context.
     */
    suspend fun buildBackupSnapshot(): FinanceBackupSnapshot {
        val transactions = withContext(Dispatchers.Default) {
            val backupRows = mutableListOf<FinanceBackupTransaction>()
            // Each month key opens its own database, so rows come out grouped by month; the sort
            // below merges them into one chronological list.
            transactionRepository.knownMonthKeys().forEach { monthKey ->
                val dao = databaseManager.getDatabase(monthKey).transactionDao()
                dao.getAllTransactions().forEach { row ->
                    backupRows += FinanceBackupTransaction(
                        syncKey = row.syncKey,
                        title = row.title,
                        amount = row.amount,
                        category = row.category,
                        sourceDetail = row.sourceDetail,
                        destinationDetail = row.destinationDetail,
                        inputByName = row.inputByName,
                        inputByUsername = row.inputByUsername,
                        inputByRole = row.inputByRole,
                        inputBySchoolId = row.inputBySchoolId,
                        type = row.type,
                        timestamp = row.timestamp,
                        monthKey = row.monthKey
                    )
                }
            }
            // sortedBy is stable, so rows with equal timestamps keep their month-then-DAO order.
            backupRows.sortedBy { it.timestamp }
        }
        // Bills are ordered oldest first by createdAt, the same order restoreFromBackup inserts
        // them in.
        val bills = billDao.getAllBills()
            .sortedBy { it.createdAt }
            .map { bill ->
                FinanceBackupBill(
                    studentName = bill.studentName,
                    billTitle = bill.billTitle,
                    amount = bill.amount,
                    createdAt = bill.createdAt,
                    isPaid = bill.isPaid,
                    paidAt = bill.paidAt
                )
            }

        return FinanceBackupCodec.createSnapshot(
            activeMonthKey = transactionRepository.activeMonthKey.value,
            transactions = transactions,
            bills = bills,
            incomeGroups = templateGroupStore.getGroups(TransactionType.INCOME),
            expenseGroups = templateGroupStore.getGroups(TransactionType.EXPENSE),
            cashAccounts = cashAccountStore.getAccounts()
        )
    }

    /**
     * Returns true only when every step finishes without throwing. Any exception is logged and
     * turned into false instead of being rethrown.
     */
    suspend fun restoreFromBackup(snapshot: FinanceBackupSnapshot): Boolean {
        return runCatching {
            transactionRepository.clearAllLocalTransactionRows()
            billDao.deleteAllBills()
            remoteSyncStateStore.clearAll()

            // Rows without a positive timestamp are stamped with the restore time.
            val fallbackTimestamp = System.currentTimeMillis()
            // A row with timestamp 0 gets the restore time. If its monthKey does not normalize,
            // the month comes from that restore time, so the row lands in the current month's
            // database.
            snapshot.transactions.sortedBy { it.timestamp }.forEach { row ->
                val timestamp = if (row.timestamp > 0L) row.timestamp else fallbackTimestamp
                // A stored month key that normalizes takes precedence over the month derived from
                // the timestamp.
                val monthKey = SyncHelpers.normalizeMonthKeyOrNull(row.monthKey)
                    ?: MonthKeyFormatter.formatMonthKey(timestamp)
                val dao = databaseManager.getDatabase(monthKey).transactionDao()
                // Restored rows are written as not deleted, with syncAction UPSERT and isSynced
                // false.
                dao.insert(
                    TransactionEntity(
                        syncKey = row.syncKey.trim(),
                        title = row.title.trim(),
                        amount = row.amount,
                        category = row.category.trim(),
                        sourceDetail = row.sourceDetail.trim(),
                        destinationDetail = row.destinationDetail.trim(),
                        inputByName = row.inputByName.trim(),
                        inputByUsername = row.inputByUsername.trim(),
                        inputByRole = row.inputByRole.trim(),
                        inputBySchoolId = row.inputBySchoolId.trim(),
                        type = TransactionType.fromRaw(row.type).name,
                        timestamp = timestamp,
                        monthKey = monthKey,
                        isDeleted = false,
                        syncAction = "UPSERT",
                        isSynced = false
                    )
                )
            }

            snapshot.bills.sortedBy { it.createdAt }.forEach { bill ->
                billDao.insert(
                    BillEntity(
                        studentName = bill.studentName.trim(),
                        billTitle = bill.billTitle.trim(),
                        amount = bill.amount,
                        createdAt = bill.createdAt,
                        isPaid = bill.isPaid,
                        paidAt = bill.paidAt,
                        linkedTransactionId = null
                    )
                )
            }

            templateGroupStore.replaceGroups(TransactionType.INCOME, snapshot.incomeGroups)
            templateGroupStore.replaceGroups(TransactionType.EXPENSE, snapshot.expenseGroups)
            cashAccountStore.replaceAccounts(snapshot.cashAccounts)

            // If the snapshot's active month does not normalize, the database manager's current
            // month is used.
            val restoredMonthKey = SyncHelpers.normalizeMonthKeyOrNull(snapshot.activeMonthKey)
                ?: databaseManager.currentMonthKey()
            // The month is switched only after all rows, bills, groups and accounts are written.
            transactionRepository.switchActiveMonth(restoredMonthKey)
        }
            .onFailure { error -> AppLogger.w(TAG, "restoreFromBackup failed.", error) }
            .isSuccess
    }

    companion object {
        private const val TAG = "BackupRepository"
    }
}
