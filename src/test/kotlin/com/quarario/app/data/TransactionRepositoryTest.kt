package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val month = MonthKeyFormatter.currentMonthKey()

    /** A row as another device pushes it. */
    private fun otherDeviceRow(syncKey: String, localId: Long, title: String, updatedAtMs: Long, schoolId: String) = JSONObject()
        .put("syncKey", syncKey).put("deviceId", "tablet-2").put("monthKey", month).put("localId", localId)
        .put("title", title).put("amount", 20_000).put("category", "ATK").put("sourceDetail", "Kas Utama")
        .put("destinationDetail", "Toko Buku").put("inputByName", "Budi").put("inputByUsername", "budi")
        .put("inputByRole", "BENDAHARA").put("inputBySchoolId", schoolId).put("type", "EXPENSE")
        .put("timestamp", updatedAtMs).put("isDeleted", false).put("operation", "UPSERT").put("updatedAtMs", updatedAtMs)

    private suspend fun pushAsOtherDevice(schoolId: String, row: JSONObject) = assertTrue(
        postToStub(context, JSONObject().put("action", "pushTransactions").put("schoolId", schoolId).put("transactions", JSONArray().put(row)))
            .getBoolean("success")
    )

    @Test
    fun addUpdateAndSoftDeleteKeepEachRowInItsMonthsDatabase() = runBlocking {
        val repo = transactionRepository(context)
        repo.addTransaction("SPP Maret", 150_000, "SPP", "Citra", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "BENDAHARA", "sch-1")
        repo.addTransaction("Listrik", 40_000, "Operasional", "Kas Utama", "PLN", TransactionType.EXPENSE, "Ani", "ani", "BENDAHARA", "sch-1")
        // A transfer of two months ago goes to that month's database, which then is an archive month.
        val earlier = System.currentTimeMillis() - 62L * 24 * 60 * 60 * 1000
        repo.insertLocalTransaction("Setor bank", 100_000, "Mutasi", "Kas Utama", "Bank", TransactionType.TRANSFER, "Ani", "ani", "BENDAHARA", "sch-1", earlier, false)
        repo.refreshActiveMonthIfNeeded()
        assertEquals(listOf(MonthKeyFormatter.formatMonthKey(earlier)), repo.archiveMonthKeys())

        val current = repo.activeTransactions.first { it.size == 2 }
        val income = current.single { it.type == TransactionType.INCOME }
        val expense = current.single { it.type == TransactionType.EXPENSE }
        repo.updateTransaction(expense.id, month, " Listrik Maret ", 45_000, "Operasional", "Kas Utama", "PLN", "Ani", "ani", "BENDAHARA", "sch-1")
        assertTrue(repo.deleteTransaction(income.id, month, "Ani", "ani", "BENDAHARA", "sch-1"))

        assertEquals(
            listOf("Listrik Maret" to 45_000L, "Setor bank" to 100_000L),
            repo.loadAllTransactionsAcrossMonths().map { it.title to it.amount }
        )
        // The deleted row stays as an unsynced tombstone.
        val tombstone = repo.databaseManager.getDatabase(month).transactionDao().findById(income.id)!!
        assertEquals(listOf(true, "DELETE", false), listOf(tombstone.isDeleted, tombstone.syncAction, tombstone.isSynced))
    }

    @Test
    fun syncPushesPendingRowsPullsAnotherDevicesRowsAndRepullsFromTheBeginning() = runBlocking {
        useStubSchool(context, "sch-sync")
        val repo = transactionRepository(context)
        repo.addTransaction("Infaq Jumat", 75_000, "Infaq", "Jamaah", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "BENDAHARA", "sch-sync")
        pushAsOtherDevice("sch-sync", otherDeviceRow("tablet-2:$month:9", 9, "Beli spidol", System.currentTimeMillis(), "sch-sync"))

        assertTrue(repo.syncPendingTransactions())
        assertEquals(
            setOf("Infaq Jumat" to true, "Beli spidol" to true),
            repo.loadAllTransactionsAcrossMonths().map { it.title to it.isSynced }.toSet()
        )

        repo.clearAllLocalTransactionRows()
        assertTrue(repo.syncAllRemoteTransactionsFromBeginning())
        assertEquals(setOf("Infaq Jumat", "Beli spidol"), repo.loadAllTransactionsAcrossMonths().map { it.title }.toSet())
    }

    @Test
    fun repairDropsTheOlderDuplicateAndResetEmptiesServerAndDevice() = runBlocking {
        useStubSchool(context, "sch-reset")
        loginAtStub(context, "sch-reset", "admin")
        val repo = transactionRepository(context)
        repo.addTransaction("Kas awal", 500_000, "Saldo", "Yayasan", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "ADMIN", "sch-reset")
        assertTrue(repo.syncPendingTransactions())
        // Another device's edit of the same row is stored beside it under the same syncKey.
        val own = repo.databaseManager.getDatabase(month).transactionDao().getAllTransactions().single()
        pushAsOtherDevice("sch-reset", otherDeviceRow(own.syncKey, 4, "Kas awal (koreksi)", own.updatedAtMs + 1_000, "sch-reset"))

        val repair = repo.repairLargeTransactionsForSync("admin", "ADMIN", "sch-reset", listOf(month.replace('_', '-')))!!
        assertEquals(listOf(listOf(month), 1, 1, 2), listOf(repair.monthKeys, repair.duplicateGroups, repair.deletedRows, repair.scannedRows))
        assertTrue(repair.localReloadSuccess)
        assertEquals(listOf("Kas awal (koreksi)"), repo.loadAllTransactionsAcrossMonths().map { it.title })

        assertTrue(repo.resetAllTransactionsFromServer("admin", "ADMIN", "sch-reset"))
        assertEquals(emptyList<TransactionRecord>(), repo.loadAllTransactionsAcrossMonths())
        // The server holds nothing either, and its reset is not applied a second time.
        assertTrue(repo.syncPendingTransactions())
        assertEquals(emptyList<TransactionRecord>(), repo.loadAllTransactionsAcrossMonths())
    }
}
