/*
 * Room access interface for the bills table. observeAllBills emits the ordered list again whenever
 * the table changes, while getAllBills reads it once. Lookups return null when no row matches, and
 * insert skips a bill whose id already exists.
 */
package com.quarario.app.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BillDao {
    /**
     * Unpaid bills sort first, then paid bills with no paidAt, then the latest paidAt and the
     * newest createdAt. For example, an unpaid bill created at 100 comes before one paid at 500,
     * which comes before one paid at 300.
     */
    @Query(
        """
        SELECT *
        FROM bills
        ORDER BY
            CASE WHEN isPaid = 0 THEN 0 ELSE 1 END,
            CASE WHEN paidAt IS NULL THEN 0 ELSE 1 END,
            paidAt DESC,
            createdAt DESC
        """
    )
    fun observeAllBills(): Flow<List<BillEntity>>

    @Query(
        """
        SELECT *
        FROM bills
        ORDER BY
            CASE WHEN isPaid = 0 THEN 0 ELSE 1 END,
            CASE WHEN paidAt IS NULL THEN 0 ELSE 1 END,
            paidAt DESC,
            createdAt DESC
        """
    )
    /**
     * Same order as observeAllBills, read once instead of observed.
     */
    suspend fun getAllBills(): List<BillEntity>

    @Query("SELECT * FROM bills WHERE id = :billId LIMIT 1")
    suspend fun findById(billId: Long): BillEntity?

    @Query(
        """
        SELECT *
        FROM bills
        WHERE studentName = :studentName
          AND billTitle = :billTitle
          AND createdAt = :createdAt
        LIMIT 1
        """
    )
    /**
     * Requires all three fields to match exactly, and returns only the first match when several
     * exist.
     */
    suspend fun findByIdentity(
        studentName: String,
        billTitle: String,
        createdAt: Long
    ): BillEntity?

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(bill: BillEntity): Long

    /**
     * Changes nothing if no row has billId.
     */
    @Query(
        """
        UPDATE bills
        SET isPaid = 1,
            paidAt = :paidAt,
            linkedTransactionId = :linkedTransactionId
        WHERE id = :billId
        """
    )
    suspend fun markAsPaid(
        billId: Long,
        paidAt: Long,
        linkedTransactionId: Long
    )

    /**
     * Replaces these fields and can clear paidAt with null, while createdAt and
     * linkedTransactionId stay as they were.
     */
    @Query(
        """
        UPDATE bills
        SET studentName = :studentName,
            billTitle = :billTitle,
            amount = :amount,
            isPaid = :isPaid,
            paidAt = :paidAt
        WHERE id = :billId
        """
    )
    suspend fun applyRemoteState(
        billId: Long,
        studentName: String,
        billTitle: String,
        amount: Long,
        isPaid: Boolean,
        paidAt: Long?
    )

    @Query("DELETE FROM bills")
    suspend fun deleteAllBills()
}
