package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BillRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun billDao() = Room.inMemoryDatabaseBuilder(context, BillingDatabase::class.java).build().billDao()

    @Test
    fun paidBillLinksItsIncomeAndReachesAnotherDevice() = runBlocking {
        useStubSchool(context, "sch-bill")
        val client = GSheetSyncClient(context)
        val transactions = transactionRepository(context, client)
        val dao = billDao()
        val bills = BillRepository(context, dao, client, RemoteSyncStateStore(context), transactions)
        assertEquals(context.getString(R.string.finance_msg_bill_added_synced), bills.addBill(" Citra ", "SPP Maret", 200_000).message)
        val bill = bills.observeBills().first().single()

        assertEquals(
            BillActionResult(false, context.getString(R.string.finance_msg_bill_wrong_student)),
            bills.payBill(bill.id, "Dodi", "Ani", "ani", "BENDAHARA", "sch-bill")
        )
        assertEquals(
            BillActionResult(true, context.getString(R.string.finance_msg_payment_success_synced)),
            bills.payBill(bill.id, "citra", "Ani", "ani", "BENDAHARA", "sch-bill")
        )
        val income = transactions.loadAllTransactionsAcrossMonths().single()
        assertEquals(listOf(TransactionType.INCOME, 200_000L, "Citra", true), listOf(income.type, income.amount, income.sourceDetail, income.isSynced))
        assertEquals(income.id, dao.findById(bill.id)!!.linkedTransactionId)

        // Pushed, the paid bill is pulled by a device that has none.
        assertTrue(bills.syncBills())
        val otherDevice = BillRepository(context, billDao(), client, RemoteSyncStateStore(context), transactions)
        assertTrue(otherDevice.pullRemoteBills())
        val pulled = otherDevice.observeBills().first().single()
        assertEquals(listOf("Citra", "SPP Maret", true, bill.createdAt), listOf(pulled.studentName, pulled.billTitle, pulled.isPaid, pulled.createdAt))
    }
}
