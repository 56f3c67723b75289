/*
 * Manages student bills stored through BillDao. It validates and inserts new bills, pays a bill by
 * recording an income transaction and marking the bill with that transaction's id, and exposes the
 * table as a Flow of records. After a bill is added or paid, it asks TransactionRepository to sync
 * pending transactions, and the returned message says whether that sync succeeded or the change is
 * still pending. For the remote sheet, syncBills pushes the local bill list, while pullRemoteBills
 * merges remote changes newer than a stored cursor. Remote rows are matched to local ones by
 * student name, title and creation time.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.R
import com.quarario.app.util.AppLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.math.max

class BillRepository(
    context: Context,
    private val billDao: BillDao,
    private val gSheetSyncClient: GSheetSyncClient,
    private val remoteSyncStateStore: RemoteSyncStateStore,
    private val transactionRepository: TransactionRepository
) {
    /**
     * Only the application context is kept, so the repository holds no reference to the Context
     * passed in. It is used only to resolve string resources.
     */
    private val appContext = context.applicationContext

    /** Serialises the check-and-pay step so a bill is paid at most once. */
    private val payMutex = Mutex()

    /**
     * Each list the DAO emits is converted row by row through toRecord, so subscribers receive a
     * whole new list per emission.
     */
    fun observeBills(): Flow<List<BillRecord>> {
        return billDao.observeAllBills().map { rows -> rows.map { it.toRecord() } }
    }

    /**
     * Names and titles are trimmed before the checks, so whitespace-only input fails as empty. An
     * amount of 0 or below is rejected. Any failed check returns before the database is touched.
     */
    suspend fun addBill(studentName: String, billTitle: String, amount: Long): BillActionResult {
        val student = studentName.trim()
        val title = billTitle.trim()
        if (student.isEmpty()) {
            return BillActionResult(false, appContext.getString(R.string.finance_msg_student_name_required))
        }
        if (title.isEmpty()) {
            return BillActionResult(false, appContext.getString(R.string.finance_msg_bill_title_required))
        }
        if (amount <= 0) {
            return BillActionResult(false, appContext.getString(R.string.finance_msg_bill_amount_invalid))
        }

        val now = System.currentTimeMillis()
        billDao.insert(
            BillEntity(
                studentName = student,
                billTitle = title,
                amount = amount,
                createdAt = now,
                isPaid = false
            )
        )

        // The bill is already saved as unpaid at this point. A failed sync still returns success,
        // only with the pending message.
        val synced = transactionRepository.syncPendingTransactionsSafely("addBill")
        val message = if (synced) {
            appContext.getString(R.string.finance_msg_bill_added_synced)
        } else {
            appContext.getString(R.string.finance_msg_bill_added_pending)
        }
        return BillActionResult(true, message)
    }

    /**
     * Passes null as the payer, which skips the student-name check.
     */
    suspend fun payBill(
        billId: Long,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): BillActionResult {
        return payBill(billId, null, inputByName, inputByUsername, inputByRole, inputBySchoolId)
    }

    /**
     * The payer check compares the trimmed name without regard to case, and a null or blank name
     * skips it. For example, " student a " matches a bill for "Student A".
     */
    suspend fun payBill(
        billId: Long,
        payerStudentName: String?,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): BillActionResult {
        // The lookup, the paid check, the transaction insert and markAsPaid all run under one
        // lock. Two concurrent calls on this repository therefore cannot both see isPaid as false,
        // and the second returns the already-paid message.
        payMutex.withLock {
            val bill = billDao.findById(billId)
                ?: return BillActionResult(false, appContext.getString(R.string.finance_msg_bill_not_found))

            val expectedStudent = payerStudentName?.trim().orEmpty()
            if (expectedStudent.isNotEmpty() && !bill.studentName.equals(expectedStudent, ignoreCase = true)) {
                return BillActionResult(false, appContext.getString(R.string.finance_msg_bill_wrong_student))
            }
            if (bill.isPaid) {
                return BillActionResult(false, appContext.getString(R.string.finance_msg_bill_already_paid))
            }

            // One timestamp serves as both the transaction date and paidAt, so the two match.
            val paidAt = System.currentTimeMillis()
            // The transaction is written as unsynced, and its returned id is stored on the bill as
            // linkedTransactionId, tying the payment record to the bill.
            val transactionId = transactionRepository.insertLocalTransaction(
                title = appContext.getString(R.string.finance_msg_bill_payment_title, bill.billTitle, bill.studentName),
                amount = bill.amount,
                category = appContext.getString(R.string.template_income_routine),
                sourceDetail = bill.studentName,
                destinationDetail = appContext.getString(R.string.finance_default_cash_account),
                type = TransactionType.INCOME,
                inputByName = inputByName,
                inputByUsername = inputByUsername,
                inputByRole = inputByRole,
                inputBySchoolId = inputBySchoolId,
                timestamp = paidAt,
                isSynced = false
            )
            billDao.markAsPaid(
                billId = billId,
                paidAt = paidAt,
                linkedTransactionId = transactionId
            )
        }

        // Sync runs after the lock is released, so a slow network call does not hold up other
        // payments.
        val synced = transactionRepository.syncPendingTransactionsSafely("payBill")
        val message = if (synced) {
            appContext.getString(R.string.finance_msg_payment_success_synced)
        } else {
            appContext.getString(R.string.finance_msg_payment_success_pending)
        }
        return BillActionResult(true, message)
    }

    /**
     * Pushes every row from getAllBills in one call. An empty table counts as success without
     * contacting the client, and a failure is logged with the row count and returned as false.
     */
    internal suspend fun syncBills(): Boolean {
        val pendingBills = billDao.getAllBills()
        if (pendingBills.isEmpty()) return true
        val success = gSheetSyncClient.pushBills(pendingBills)
        if (!success) {
            AppLogger.w(TAG, "syncBills failed count=${pendingBills.size}")
        }
        return success
    }

    // Pages through remote bills changed after the stored cursor and merges them into the local table.
    internal suspend fun pullRemoteBills(): Boolean {
        // The cursor starts at the saved value and only ever moves forward within this loop.
        var since = remoteSyncStateStore.getBillPullCursor()
        while (true) {
            val delta = gSheetSyncClient.pullBills(sinceEpochMs = since, limit = FinanceConstants.BILL_PULL_BATCH_SIZE)
            if (delta == null) {
                AppLogger.w(TAG, "pullRemoteBills: null result cursor=$since")
                return false
            }
            delta.bills.forEach { remote ->
                if (remote.updatedAtMs <= since) return@forEach
                val local = billDao.findByIdentity(
                    studentName = remote.studentName,
                    billTitle = remote.billTitle,
                    createdAt = remote.createdAt
                )
                // A bill unknown locally is inserted with no linked transaction. A known one is
                // overwritten only when the remote update time is strictly later than the local
                // one, so a tie keeps the local state.
                if (local == null) {
                    billDao.insert(
                        BillEntity(
                            studentName = remote.studentName,
                            billTitle = remote.billTitle,
                            amount = remote.amount,
                            createdAt = remote.createdAt,
                            isPaid = remote.isPaid,
                            paidAt = remote.paidAt,
                            linkedTransactionId = null
                        )
                    )
                } else if (remote.updatedAtMs > local.updatedAtMs()) {
                    billDao.applyRemoteState(
                        billId = local.id,
                        studentName = remote.studentName,
                        billTitle = remote.billTitle,
                        amount = remote.amount,
                        isPaid = remote.isPaid,
                        paidAt = remote.paidAt
                    )
                }
            }
            // Taking the max stops the cursor from moving backward. For example, with since at 100
            // and nextCursor at 90, since stays 100 and nothing is saved. The cursor is saved
            // after each batch that advanced it, so a later failure resumes from there.
            val nextSince = max(since, delta.nextCursor)
            if (nextSince > since) {
                since = nextSince
                remoteSyncStateStore.saveBillPullCursor(since)
            }
            // The loop ends when no more pages are reported or a batch is empty. A null result
            // returns false, but the cursor progress from earlier batches is kept.
            if (!delta.hasMore || delta.bills.isEmpty()) {
                return true
            }
        }
    }

    companion object {
        private const val TAG = "BillRepository"
    }

}
