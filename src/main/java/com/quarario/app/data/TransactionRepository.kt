/*
 * Keeps transactions in one local database per month and syncs them with a remote service through
 * GSheetSyncClient. A StateFlow holding the active month key drives a flow that follows that
 * month's DAO, so switching months swaps what observers see. Local writes go to the month database
 * picked from a timestamp or a given key, and each write records a syncAction for the next push. A
 * sync runs in three steps: pull, then push each month's unsynced rows, then pull again. The pull
 * cursor and the last reset time kept in remoteSyncStateStore decide what is fetched and when
 * local data is wiped. Reset and repair both clear every local row and pull again from a cursor of
 * 0.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.util.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart

/**
 * The opt-in is required because flatMapLatest is an experimental coroutines API.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class TransactionRepository internal constructor(
    context: Context,
    internal val databaseManager: MonthlyDatabaseManager,
    private val gSheetSyncClient: GSheetSyncClient,
    private val remoteSyncStateStore: RemoteSyncStateStore,
    private val syncCursorStore: SyncCursorStore,
    private val templateGroupStore: TemplateGroupStore,
    private val cashAccountStore: CashAccountStore
) {
    private val appContext = context.applicationContext

    companion object {
        private const val TAG = "TransactionRepository"
    }

    /**
     * Starts at the month the manager reports as current. Every later change goes through
     * switchActiveMonth.
     */
    private val activeMonthKeyState = MutableStateFlow(databaseManager.currentMonthKey())

    val activeMonthKey: StateFlow<String> = activeMonthKeyState.asStateFlow()

    /**
     * flatMapLatest cancels the previous month's observation when the key changes. onStart emits
     * an empty list first, so collectors briefly see an empty month instead of the old month's
     * rows while the new query starts.
     */
    private val monthTransactionsFlow: Flow<List<TransactionEntity>> =
        activeMonthKeyState.flatMapLatest { monthKey ->
            databaseManager.getDatabase(monthKey).transactionDao()
                .observeAllTransactions()
                .onStart { emit(emptyList()) }
        }

    /**
     * Mapping to Domain Model.
     */
    val activeTransactions: Flow<List<TransactionRecord>> = monthTransactionsFlow.map { entities ->
        entities.map { it.toRecord() }
    }

    /**
     * The row goes to the month given by the current time and is stored with isSynced false, so
     * the next push picks it up. Success means the DAO returned a positive row id.
     */
    suspend fun addTransaction(
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        type: TransactionType,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        val timestamp = System.currentTimeMillis()
        val insertedId = insertLocalTransaction(
            title = title,
            amount = amount,
            category = category,
            sourceDetail = sourceDetail,
            destinationDetail = destinationDetail,
            type = type,
            inputByName = inputByName,
            inputByUsername = inputByUsername,
            inputByRole = inputByRole,
            inputBySchoolId = inputBySchoolId,
            timestamp = timestamp,
            isSynced = false
        )
        return insertedId > 0L
    }

    suspend fun updateTransaction(
        transactionId: Long,
        monthKey: String,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        // A blank key is rejected before any database is opened.
        val resolvedMonthKey = monthKey.trim()
        if (resolvedMonthKey.isBlank()) return false
        
        val dao = databaseManager.getDatabase(resolvedMonthKey).transactionDao()
        // A missing row fails. An already deleted row also fails here, while deleteTransaction
        // treats the same case as success.
        val current = dao.findById(transactionId) ?: return false
        if (current.isDeleted) return false
        
        val updatedAt = System.currentTimeMillis()
        // Text fields are trimmed but amount is stored as given. The UPDATE action tells the push
        // which operation the row carries.
        val rows = dao.updateTransactionById(
            id = transactionId,
            title = title.trim(),
            amount = amount,
            category = category.trim(),
            sourceDetail = sourceDetail.trim(),
            destinationDetail = destinationDetail.trim(),
            inputByName = inputByName.trim(),
            inputByUsername = inputByUsername.trim(),
            inputByRole = inputByRole.trim(),
            inputBySchoolId = inputBySchoolId.trim(),
            updatedAtMs = updatedAt,
            syncAction = "UPDATE"
        )
        
        if (rows <= 0) return false
        // The active month is switched using the row's stored monthKey, not the argument, so
        // observers show the month that was edited.
        switchActiveMonth(current.monthKey)
        return true
    }

    suspend fun deleteTransaction(
        transactionId: Long,
        monthKey: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        val resolvedMonthKey = monthKey.trim()
        if (resolvedMonthKey.isBlank()) return false
        
        val dao = databaseManager.getDatabase(resolvedMonthKey).transactionDao()
        val current = dao.findById(transactionId) ?: return false
        // A repeated delete counts as success, so calling it twice is harmless. Unlike
        // updateTransaction, this method never changes the active month.
        if (current.isDeleted) return true
        
        val updatedAt = System.currentTimeMillis()
        // The row is only marked deleted, so the deletion can still be pushed.
        // syncMonthTransactions purges synced deleted rows later.
        val rows = dao.markDeletedById(
            id = transactionId,
            inputByName = inputByName.trim(),
            inputByUsername = inputByUsername.trim(),
            inputByRole = inputByRole.trim(),
            inputBySchoolId = inputBySchoolId.trim(),
            updatedAtMs = updatedAt,
            syncAction = "DELETE"
        )
        
        return rows > 0
    }

    /**
     * This moves to a new calendar month once one begins. When the month is unchanged,
     * switchActiveMonth returns at once.
     */
    fun refreshActiveMonthIfNeeded() {
        switchActiveMonth(databaseManager.currentMonthKey())
    }

    /**
     * For example, with known keys A, B and C and A active, the result is B and C, still in
     * descending order.
     */
    fun archiveMonthKeys(): List<String> {
        val activeKey = activeMonthKeyState.value
        return knownMonthKeys().filter { it != activeKey }
    }

    /**
     * Runs on the Default dispatcher and reads every known month database. Because
     * sortedByDescending is stable, rows with equal timestamps keep their month order.
     */
    suspend fun loadAllTransactionsAcrossMonths(): List<TransactionRecord> = withContext(Dispatchers.Default) {
        val keys = knownMonthKeys()
        if (keys.isEmpty()) return@withContext emptyList()
        
        val records = mutableListOf<TransactionRecord>()
        for (key in keys) {
            val dao = databaseManager.getDatabase(key).transactionDao()
            val entities = dao.getAllTransactions()
            records.addAll(entities.map { it.toRecord() })
        }
        records.sortedByDescending { it.timestamp }
    }

    /**
     * The first pull applies server state and any reset before local rows are pushed. Months are
     * pushed oldest first because the keys are sorted ascending. The final pull brings in what the
     * server holds after the push. Any failure stops at once, so later months stay unpushed, while
     * cursors already saved stay saved.
     */
    suspend fun syncPendingTransactions(): Boolean {
        val startedAt = System.currentTimeMillis()
        if (!pullRemoteTransactions()) {
            AppLogger.w(TAG, "syncPendingTransactions: initial pull failed")
            return false
        }

        val monthKeys = knownMonthKeys().sorted()
        for (key in monthKeys) {
            if (!syncMonthTransactions(key)) {
                AppLogger.w(TAG, "syncPendingTransactions: failed month=$key")
                return false
            }
        }
        
        if (!pullRemoteTransactions()) {
            AppLogger.w(TAG, "syncPendingTransactions: final pull failed")
            return false
        }
        
        AppLogger.i(TAG, "syncPendingTransactions ok months=${monthKeys.size} durationMs=${System.currentTimeMillis() - startedAt}")
        return true
    }

    /**
     * With the cursor at 0, records that already exist locally are matched by sync key, local id
     * or content, not inserted again.
     */
    suspend fun syncAllRemoteTransactionsFromBeginning(): Boolean {
        remoteSyncStateStore.savePullCursor(0L)
        return syncPendingTransactions()
    }

    /**
     * Any thrown error becomes false, and the log names the caller.
     */
    suspend fun syncPendingTransactionsSafely(caller: String): Boolean {
        return try {
            syncPendingTransactions()
        } catch (throwable: Throwable) {
            AppLogger.w(TAG, "syncPendingTransactions exception caller=$caller", throwable)
            false
        }
    }

    suspend fun resetAllTransactionsFromServer(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String
    ): Boolean {
        // A null reply means the server reset failed, and in that case local data is left
        // untouched.
        val remoteResetAtMs = gSheetSyncClient.resetTransactions(
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            requestedBySchoolId = requestedBySchoolId
        ) ?: return false
        
        clearAllLocalTransactionRows()
        remoteSyncStateStore.savePullCursor(0L)
        // Storing the server's reset time matters for later pulls. A page carrying this same
        // resetAtMs is not greater than the stored value, so it does not trigger a second wipe.
        remoteSyncStateStore.saveTransactionResetAtMs(remoteResetAtMs)
        switchActiveMonth(databaseManager.currentMonthKey())
        return true
    }

    suspend fun repairLargeTransactionsForSync(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String,
        monthKeys: List<String>
    ): LargeDataRepairResult? {
        // Each key is trimmed, hyphens become underscores, keys that do not match MONTH_KEY_REGEX
        // are dropped, and duplicates are removed.
        val targetMonthKeys = monthKeys
            .map { it.trim().replace('-', '_') }
            .filter { FinanceConstants.MONTH_KEY_REGEX.matches(it) }
            .distinct()
            
        // If no key is valid, the method returns null without contacting the server.
        if (targetMonthKeys.isEmpty()) return null

        val result = gSheetSyncClient.repairLargeTransactions(
            requestedByUsername = requestedByUsername,
            requestedByRole = requestedByRole,
            requestedBySchoolId = requestedBySchoolId,
            monthKeys = targetMonthKeys
        ) ?: return null

        // After the server repair the local copy is rebuilt from a full pull. localReloadSuccess
        // reports whether that rebuild finished.
        clearAllLocalTransactionRows()
        remoteSyncStateStore.savePullCursor(0L)
        val pullOk = pullRemoteTransactions()
        // The active month is reset whether or not the pull succeeded.
        switchActiveMonth(databaseManager.currentMonthKey())

        // If the server returns no month keys, the result reports the requested ones.
        return LargeDataRepairResult(
            monthKeys = result.monthKeys.ifEmpty { targetMonthKeys },
            duplicateGroups = result.duplicateGroups,
            deletedRows = result.deletedRows,
            scannedRows = result.scannedRows,
            localReloadSuccess = pullOk
        )
    }

    // --- Internal Helpers ---

    internal fun knownMonthKeys(): List<String> {
        // The active key is added so a month with no database yet is still listed. distinct
        // removes it when listMonthKeys already holds it.
        val localKeys = databaseManager.listMonthKeys() + activeMonthKeyState.value
        return localKeys.distinct().sortedDescending()
    }

    internal fun switchActiveMonth(monthKey: String) {
        // An equal key leaves the state alone, so flatMapLatest does not restart the DAO
        // observation.
        if (activeMonthKeyState.value == monthKey) return
        activeMonthKeyState.value = monthKey
    }

    internal suspend fun insertLocalTransaction(
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        type: TransactionType,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String,
        timestamp: Long,
        isSynced: Boolean
    ): Long {
        // The month comes from the timestamp, and the active month follows it before the insert.
        // The row starts with a blank sync key. After a push, markSyncedWithResolvedKey stores the
        // key from resolveServerSyncKey.
        val monthKey = MonthKeyFormatter.formatMonthKey(timestamp)
        switchActiveMonth(monthKey)
        val dao = databaseManager.getDatabase(monthKey).transactionDao()
        return dao.insert(
            TransactionEntity(
                syncKey = "",
                title = title,
                amount = amount,
                category = category,
                sourceDetail = sourceDetail.trim(),
                destinationDetail = destinationDetail.trim(),
                inputByName = inputByName.trim(),
                inputByUsername = inputByUsername.trim(),
                inputByRole = inputByRole.trim(),
                inputBySchoolId = inputBySchoolId.trim(),
                type = type.name,
                timestamp = timestamp,
                monthKey = monthKey,
                updatedAtMs = timestamp,
                isDeleted = false,
                syncAction = "UPSERT",
                isSynced = isSynced
            )
        )
    }

    /**
     * Clears rows in every known month and all cursors in syncCursorStore. It leaves the pull
     * cursor alone, so each caller resets it.
     */
    internal suspend fun clearAllLocalTransactionRows() {
        val keys = knownMonthKeys()
        for (key in keys) {
            databaseManager.getDatabase(key).transactionDao().deleteAllTransactions()
        }
        syncCursorStore.clearAll()
    }

    /**
     * Pushes batches of up to 100 unsynced rows until the query comes back empty. The loop only
     * ends because markSyncedWithResolvedKey takes rows out of the unsynced set. If a push fails,
     * the batches already pushed stay marked as synced.
     */
    internal suspend fun syncMonthTransactions(monthKey: String): Boolean {
        val dao = databaseManager.getDatabase(monthKey).transactionDao()
        val localDeviceId = gSheetSyncClient.currentDeviceId()
        
        while (true) {
            val pending = dao.getUnsyncedTransactions(100)
            if (pending.isEmpty()) break
            
            if (!gSheetSyncClient.pushTransactions(monthKey, pending)) {
                AppLogger.w(TAG, "syncMonthTransactions failed month=$monthKey batchSize=${pending.size}")
                return false
            }
            
            pending.forEach { tx ->
                val finalSyncKey = SyncHelpers.resolveServerSyncKey(tx.syncKey, localDeviceId, monthKey, tx.id)
                dao.markSyncedWithResolvedKey(tx.id, finalSyncKey)
            }
            dao.deleteSyncedDeletedTransactions()
        }
        return true
    }

    internal suspend fun pullRemoteTransactions(): Boolean {
        // The cursor starts from the saved value and moves forward page by page.
        var cursor = remoteSyncStateStore.getPullCursor()
        val localDeviceId = gSheetSyncClient.currentDeviceId()
        
        while (true) {
            val page = gSheetSyncClient.pullTransactions(cursor = cursor, limit = FinanceConstants.PULL_BATCH_SIZE)
            if (page == null) {
                AppLogger.w(TAG, "pullRemoteTransactions: null result cursor=$cursor")
                return false
            }

            // A server reset newer than the stored one wipes local rows and restarts from 0. For
            // example, with 100 stored and a page showing 200, everything is cleared and this
            // page's records are discarded. The next page also shows 200, which is no longer
            // greater, so its records are applied.
            if (page.resetAtMs > 0L) {
                val localResetAtMs = remoteSyncStateStore.getTransactionResetAtMs()
                if (page.resetAtMs > localResetAtMs) {
                    AppLogger.i(TAG, "pullRemoteTransactions: reset detected remote=${page.resetAtMs}")
                    clearAllLocalTransactionRows()
                    remoteSyncStateStore.savePullCursor(0L)
                    remoteSyncStateStore.saveTransactionResetAtMs(page.resetAtMs)
                    cursor = 0L
                    if (!page.hasMore && page.transactions.isEmpty()) return true
                    continue
                }
            }

            for (remoteRecord in page.transactions) {
                // Records with a set update time at or below the cursor were already applied by an
                // earlier page or pull.
                if (remoteRecord.updatedAtMs > 0L && remoteRecord.updatedAtMs <= cursor) continue
                // A record with an unusable month key is skipped and logged, and the rest of the
                // page still applies.
                val monthKey = SyncHelpers.normalizeMonthKeyOrNull(remoteRecord.monthKey)
                if (monthKey == null) {
                    AppLogger.w(TAG, "pullRemoteTransactions: invalid monthKey=${remoteRecord.monthKey}")
                    continue
                }
                
                val dao = databaseManager.getDatabase(monthKey).transactionDao()
                // The timestamp falls back from timestamp to updatedAtMs to now. For example, with
                // timestamp 0 and updatedAtMs 500, both values become 500.
                val remoteTimestamp = when {
                    remoteRecord.timestamp > 0L -> remoteRecord.timestamp
                    remoteRecord.updatedAtMs > 0L -> remoteRecord.updatedAtMs
                    else -> System.currentTimeMillis()
                }
                val remoteUpdatedAt = when {
                    remoteRecord.updatedAtMs > 0L -> remoteRecord.updatedAtMs
                    remoteTimestamp > 0L -> remoteTimestamp
                    else -> System.currentTimeMillis()
                }

                // A local id is only tried for records from this device, since another device's
                // ids point to unrelated rows.
                val bySyncKey = dao.findBySyncKey(remoteRecord.syncKey)
                val byLocalId = if (remoteRecord.deviceId == localDeviceId && remoteRecord.localId > 0L) {
                    dao.findById(remoteRecord.localId)
                } else {
                    null
                }

                // Duplicate local rows are collapsed into the most recently updated one.
                val candidates = listOfNotNull(bySyncKey, byLocalId).distinctBy { it.id }
                // For example, a sync-key match with id 7 updated at 300 and a local-id match with
                // id 9 updated at 500 leave only row 9. On a tie, maxBy keeps the first candidate,
                // which is the sync-key match.
                val local = when {
                    candidates.size > 1 -> {
                        val winner = candidates.maxBy { it.updatedAtMs }
                        for (row in candidates) {
                            if (row.id != winner.id) dao.deleteById(row.id)
                        }
                        winner
                    }
                    candidates.isNotEmpty() -> candidates.first()
                    else -> {
                        // With neither a key nor an id match, the row is looked up by its content
                        // within the same month.
                        dao.findSyncKeylessMatch(
                            title = remoteRecord.title,
                            amount = remoteRecord.amount,
                            category = remoteRecord.category,
                            sourceDetail = remoteRecord.sourceDetail,
                            destinationDetail = remoteRecord.destinationDetail,
                            inputByUsername = remoteRecord.inputByUsername,
                            inputBySchoolId = remoteRecord.inputBySchoolId,
                            type = remoteRecord.type,
                            timestamp = remoteTimestamp,
                            monthKey = monthKey
                        )
                    }
                }

                // A remote delete removes the local row only when the remote update time is at
                // least the local one, so newer local edits survive. Deleted records are never
                // inserted.
                if (remoteRecord.isDeleted) {
                    if (local != null && remoteUpdatedAt >= local.updatedAtMs) {
                        dao.deleteById(local.id)
                    }
                    continue
                }

                // A blank operation is treated as UPSERT.
                val remoteOperation = remoteRecord.operation.ifBlank { "UPSERT" }

                // Records new to this device are stored as already synced, so they are not pushed
                // back.
                if (local == null) {
                    dao.insert(
                        TransactionEntity(
                            syncKey = remoteRecord.syncKey,
                            title = remoteRecord.title,
                            amount = remoteRecord.amount,
                            category = remoteRecord.category,
                            sourceDetail = remoteRecord.sourceDetail,
                            destinationDetail = remoteRecord.destinationDetail,
                            inputByName = remoteRecord.inputByName,
                            inputByUsername = remoteRecord.inputByUsername,
                            inputByRole = remoteRecord.inputByRole,
                            inputBySchoolId = remoteRecord.inputBySchoolId,
                            type = remoteRecord.type,
                            timestamp = remoteTimestamp,
                            monthKey = monthKey,
                            updatedAtMs = remoteUpdatedAt,
                            isDeleted = false,
                            syncAction = remoteOperation,
                            isSynced = true
                        )
                    )
                    continue
                }

                // Local row is newer: keep it, only adopt the server sync key if it has none.
                if (remoteUpdatedAt < local.updatedAtMs) {
                    // Adopting the key links the local row to the server record while keeping the
                    // local changes.
                    if (local.syncKey.isBlank() && remoteRecord.syncKey.isNotBlank()) {
                        dao.attachSyncKeyForPendingUpdate(local.id, remoteRecord.syncKey)
                    }
                    continue
                }

                // Remote data wins here, equal update times included, and the row is marked
                // synced.
                dao.applyRemoteStateById(
                    id = local.id,
                    title = remoteRecord.title,
                    amount = remoteRecord.amount,
                    category = remoteRecord.category,
                    sourceDetail = remoteRecord.sourceDetail,
                    destinationDetail = remoteRecord.destinationDetail,
                    inputByName = remoteRecord.inputByName,
                    inputByUsername = remoteRecord.inputByUsername,
                    inputByRole = remoteRecord.inputByRole,
                    inputBySchoolId = remoteRecord.inputBySchoolId,
                    type = remoteRecord.type,
                    timestamp = remoteTimestamp,
                    monthKey = monthKey,
                    updatedAtMs = remoteUpdatedAt,
                    syncKey = remoteRecord.syncKey,
                    isDeleted = false,
                    syncAction = remoteOperation,
                    isSynced = true
                )
            }
            
            // The cursor never moves backward. It is saved only when it advances, so a later
            // failed page resumes from the last saved position.
            val nextCursor = maxOf(cursor, page.nextCursor)
            if (nextCursor > cursor) {
                cursor = nextCursor
                remoteSyncStateStore.savePullCursor(cursor)
            }
            // Stopping on an empty page also ends the loop if the server keeps reporting hasMore
            // without sending records.
            if (!page.hasMore || page.transactions.isEmpty()) break
        }
        return true
    }
}
