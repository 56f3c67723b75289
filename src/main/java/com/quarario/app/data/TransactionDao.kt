/*
 * Room DAO over the transactions table. It serves the app's live and one-shot reads and the
 * queries of a sync cycle. Local edits and soft deletes set isSynced back to 0. Pending rows are
 * read oldest first and marked synced either by id or up to a (timestamp, id) cursor. Incoming
 * state is written through applyRemoteStateById, after a row is found by syncKey or, when it has
 * no key, by equal content. Rows with isDeleted = 1 stay in the table until they are synced and
 * then purged.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * Room re-emits this list whenever the table changes. Sorting by id after timestamp gives rows
     * with the same timestamp a fixed order.
     */
    @Query("SELECT * FROM transactions WHERE isDeleted = 0 ORDER BY timestamp DESC, id DESC")
    fun observeAllTransactions(): Flow<List<TransactionEntity>>

    /**
     * One-shot snapshot with the same filter and order as observeAllTransactions.
     */
    @Query("SELECT * FROM transactions WHERE isDeleted = 0 ORDER BY timestamp DESC, id DESC")
    suspend fun getAllTransactions(): List<TransactionEntity>

    /**
     * Ascending (timestamp, id) is the order the cursor queries use, so the last row of a batch
     * can serve as the cursor for markSyncedUpToCursor. Rows with isDeleted = 1 are left out even
     * when unsynced.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE isSynced = 0 AND isDeleted = 0
        ORDER BY timestamp ASC, id ASC
        LIMIT :limit
        """
    )
    suspend fun getUnsyncedTransactions(limit: Int): List<TransactionEntity>

    /**
     * Keyset paging strictly after the pair. With cursor (1000, 7), rows (1000, 8) and (1001, 3)
     * are returned but (1000, 7) is not. Only synced, non-deleted rows qualify.
     */
    @Query(
        """
        SELECT * FROM transactions
        WHERE isSynced = 1 AND isDeleted = 0
          AND (
            timestamp > :afterTimestamp OR
            (timestamp = :afterTimestamp AND id > :afterId)
          )
        ORDER BY timestamp ASC, id ASC
        LIMIT :limit
        """
    )
    suspend fun getTransactionsAfterCursor(
        afterTimestamp: Long,
        afterId: Long,
        limit: Int
    ): List<TransactionEntity>

    /**
     * Returns nothing, so the caller cannot tell how many ids matched.
     */
    @Query(
        """
        UPDATE transactions
        SET isSynced = 1
        WHERE id IN (:ids)
        """
    )
    suspend fun markSyncedByIds(ids: List<Long>)

    /**
     * Inclusive of the cursor row. With cursor (1000, 7), rows (999, 50) and (1000, 7) are marked
     * and (1000, 8) is not. Only unsynced, non-deleted rows change.
     */
    @Query(
        """
        UPDATE transactions
        SET isSynced = 1
        WHERE isSynced = 0
          AND isDeleted = 0
          AND (
            timestamp < :cursorTimestamp OR
            (timestamp = :cursorTimestamp AND id <= :cursorId)
          )
        """
    )
    suspend fun markSyncedUpToCursor(
        cursorTimestamp: Long,
        cursorId: Long
    )

    /**
     * Soft-deleted rows stay until they are synced; returns how many were removed.
     */
    @Query("DELETE FROM transactions WHERE isDeleted = 1 AND isSynced = 1")
    suspend fun deleteSyncedDeletedTransactions(): Int

    @Query("SELECT * FROM transactions WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): TransactionEntity?

    @Query(
        """
        SELECT *
        FROM transactions
        WHERE syncKey = :syncKey
        ORDER BY id DESC
        LIMIT 1
        """
    )
    /**
     * syncKey has a non-unique index, so several rows may share a key; the highest id wins.
     */
    suspend fun findBySyncKey(syncKey: String): TransactionEntity?

    @Query(
        """
        UPDATE transactions
        SET
            title = :title,
            amount = :amount,
            category = :category,
            sourceDetail = :sourceDetail,
            destinationDetail = :destinationDetail,
            inputByName = :inputByName,
            inputByUsername = :inputByUsername,
            inputByRole = :inputByRole,
            inputBySchoolId = :inputBySchoolId,
            updatedAtMs = :updatedAtMs,
            syncAction = :syncAction,
            isDeleted = 0,
            isSynced = 0
        WHERE id = :id
        """
    )
    /**
     * Forces isDeleted = 0 and isSynced = 0, which queues the edit again and undoes a soft delete.
     * type, timestamp, monthKey and syncKey stay as they were. Returns 0 when no row has the id.
     */
    suspend fun updateTransactionById(
        id: Long,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String,
        updatedAtMs: Long,
        syncAction: String
    ): Int

    /**
     * Soft delete: keeps the row but records who deleted it and when, and queues it for sync.
     * Returns the number of rows changed.
     */
    @Query(
        """
        UPDATE transactions
        SET
            isDeleted = 1,
            inputByName = :inputByName,
            inputByUsername = :inputByUsername,
            inputByRole = :inputByRole,
            inputBySchoolId = :inputBySchoolId,
            updatedAtMs = :updatedAtMs,
            syncAction = :syncAction,
            isSynced = 0
        WHERE id = :id
        """
    )
    suspend fun markDeletedById(
        id: Long,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String,
        updatedAtMs: Long,
        syncAction: String
    ): Int

    /**
     * Changes a row only when it is a pending UPDATE with no key yet, so an existing key is never
     * overwritten. A result of 0 means no row qualified.
     */
    @Query(
        """
        UPDATE transactions
        SET syncKey = :syncKey
        WHERE id = :id AND syncAction = 'UPDATE' AND syncKey = ''
        """
    )
    suspend fun attachSyncKeyForPendingUpdate(
        id: Long,
        syncKey: String
    ): Int

    /**
     * Sets the key and the synced flag together, whatever the row's current state.
     */
    @Query(
        """
        UPDATE transactions
        SET syncKey = :syncKey, isSynced = 1
        WHERE id = :id
        """
    )
    suspend fun markSyncedWithResolvedKey(id: Long, syncKey: String)

    /**
     * Hard delete regardless of isSynced or isDeleted.
     */
    @Query("DELETE FROM transactions WHERE id = :id")
    suspend fun deleteById(id: Long): Int

    /**
     * Matches every content field except inputByName and inputByRole. Keyed and soft-deleted rows
     * never match. Returns the newest match or null.
     */
    @Query(
        """
        SELECT *
        FROM transactions
        WHERE syncKey = ''
          AND isDeleted = 0
          AND title = :title
          AND amount = :amount
          AND category = :category
          AND sourceDetail = :sourceDetail
          AND destinationDetail = :destinationDetail
          AND inputByUsername = :inputByUsername
          AND inputBySchoolId = :inputBySchoolId
          AND type = :type
          AND timestamp = :timestamp
          AND monthKey = :monthKey
        ORDER BY id DESC
        LIMIT 1
        """
    )
    suspend fun findSyncKeylessMatch(
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        inputByUsername: String,
        inputBySchoolId: String,
        type: String,
        timestamp: Long,
        monthKey: String
    ): TransactionEntity?

    @Query(
        """
        UPDATE transactions
        SET
            title = :title,
            amount = :amount,
            category = :category,
            sourceDetail = :sourceDetail,
            destinationDetail = :destinationDetail,
            inputByName = :inputByName,
            inputByUsername = :inputByUsername,
            inputByRole = :inputByRole,
            inputBySchoolId = :inputBySchoolId,
            type = :type,
            timestamp = :timestamp,
            monthKey = :monthKey,
            updatedAtMs = :updatedAtMs,
            syncKey = :syncKey,
            isDeleted = :isDeleted,
            syncAction = :syncAction,
            isSynced = :isSynced
        WHERE id = :id
        """
    )
    /**
     * Overwrites every column except id, including isDeleted and isSynced as passed, unlike
     * updateTransactionById, which forces both flags to 0.
     */
    suspend fun applyRemoteStateById(
        id: Long,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String,
        type: String,
        timestamp: Long,
        monthKey: String,
        updatedAtMs: Long,
        syncKey: String,
        isDeleted: Boolean,
        syncAction: String,
        isSynced: Boolean
    ): Int

    /**
     * Removes unsynced rows too.
     */
    @Query("DELETE FROM transactions")
    suspend fun deleteAllTransactions()

    /**
     * With REPLACE, a row that has the same id is removed and the new one inserted. An id of 0
     * autogenerates. Returns the new rowId.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(transaction: TransactionEntity): Long
}
