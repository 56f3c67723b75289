package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackupRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun snapshotGoesThroughJsonAndRestoresOverChangedData() = runBlocking {
        val transactions = transactionRepository(context)
        val billDao = Room.inMemoryDatabaseBuilder(context, BillingDatabase::class.java).build().billDao()
        val groups = TemplateGroupStore(context)
        val accounts = CashAccountStore(context)
        val backup = BackupRepository(transactions.databaseManager, billDao, groups, accounts, RemoteSyncStateStore(context), transactions)
        transactions.addTransaction("Sewa aula", 250_000, "Sewa", "Panitia", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "ADMIN", "sch-1")
        billDao.insert(BillEntity(studentName = "Dewi", billTitle = "Seragam", amount = 300_000, createdAt = 1_700_000_000_000))
        groups.replaceGroups(TransactionType.INCOME, listOf(TemplateGroup("Donasi", listOf("Infaq", "Wakaf"))))
        accounts.replaceAccounts(listOf("Kas Utama", "Bank"))

        val snapshot = backup.buildBackupSnapshot()
        val decoded = FinanceBackupCodec.decode(FinanceBackupCodec.encode(snapshot))!!
        assertEquals(snapshot, decoded)

        transactions.clearAllLocalTransactionRows()
        billDao.deleteAllBills()
        accounts.replaceAccounts(listOf("Kas Lain"))
        assertTrue(backup.restoreFromBackup(decoded))
        val restored = backup.buildBackupSnapshot()
        assertEquals(
            listOf(snapshot.transactions, snapshot.bills, snapshot.incomeGroups, snapshot.cashAccounts),
            listOf(restored.transactions, restored.bills, restored.incomeGroups, restored.cashAccounts)
        )
        assertEquals("Sewa aula", transactions.loadAllTransactionsAcrossMonths().single().title)
    }
}
