/*
 * Runs FinanceRepository on the Robolectric context. Sync is pointed by the fixture at the backend
 * that StubBackend starts, under a per-test school id. Transactions live in one database per month
 * reached through MonthlyDatabaseManager, so tests check rows there directly as well as through
 * loadAllTransactionsAcrossMonths. Other devices are simulated by pushing JSON rows straight to
 * the server, after which a sync, repair or pull must merge them. Bills, chip master data, backup
 * snapshots, shop sales and staff schedules are covered the same way.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FinanceRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Lazy, so in tests that call useStubSchool or activeNewOrganization first, it is built after
     * sync has been pointed at that school.
     */
    private val finance by lazy { FinanceRepository(context) }
    /**
     * Computed once per test instance; the month databases, syncKeys and repair input below are
     * all addressed by it.
     */
    private val month = MonthKeyFormatter.currentMonthKey()

    @Test
    fun addUpdateAndSoftDeleteKeepEachRowInItsMonthsDatabase() = runBlocking {
        finance.addTransaction("SPP Maret", 150_000, "SPP", "Citra", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "BENDAHARA", "sch-1")
        finance.addTransaction("Listrik", 40_000, "Operasional", "Kas Utama", "PLN", TransactionType.EXPENSE, "Ani", "ani", "BENDAHARA", "sch-1")
        // Takes the first emission that already holds both added rows.
        val current = finance.activeTransactions.first { it.size == 2 }
        val income = current.single { it.type == TransactionType.INCOME }
        val expense = current.single { it.type == TransactionType.EXPENSE }
        // The title is stored trimmed as "Listrik Maret", and the amount becomes 45 000.
        finance.updateTransaction(expense.id, month, " Listrik Maret ", 45_000, "Operasional", "Kas Utama", "PLN", "Ani", "ani", "BENDAHARA", "sch-1")
        assertTrue(finance.deleteTransaction(income.id, month, "Ani", "ani", "BENDAHARA", "sch-1"))

        // Only the updated expense comes back; the deleted income is left out.
        assertEquals(listOf("Listrik Maret" to 45_000L), finance.loadAllTransactionsAcrossMonths().map { it.title to it.amount })
        // The deleted row stays in its month's database as an unsynced tombstone.
        val tombstone = MonthlyDatabaseManager(context).getDatabase(month).transactionDao().findById(income.id)!!
        assertEquals(listOf(true, "DELETE", false), listOf(tombstone.isDeleted, tombstone.syncAction, tombstone.isSynced))
    }

    @Test
    fun syncPushesPendingRowsAndPullsAnotherDevicesRowsIntoTheirMonths() = runBlocking {
        useStubSchool(context, "sch-sync")
        finance.addTransaction("Infaq Jumat", 75_000, "Infaq", "Jamaah", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "BENDAHARA", "sch-sync")
        val now = System.currentTimeMillis()
        // Going back 62 days always lands at least two months before the current one. From day d,
        // reaching day 1 of the previous month takes (d − 1) + its length, at most 30 + 31 = 61
        // days.
        val earlier = MonthKeyFormatter.formatMonthKey(now - 62L * 24 * 60 * 60 * 1000)
        // The syncKey is built from the device, the month key and the local id joined by ':'. The
        // second row carries the earlier month key.
        pushAsOtherDevice(context, "sch-sync", otherDeviceRow("tablet-2:$month:9", 9, "Beli spidol", now, "sch-sync"))
        pushAsOtherDevice(context, "sch-sync", otherDeviceRow("tablet-2:$earlier:3", 3, "Setor bank", now, "sch-sync", earlier))

        // One sync pushes the pending local row and pulls both remote rows, after which all three
        // are marked synced.
        assertTrue(finance.syncTransactionsNow())
        val expected = setOf("Infaq Jumat" to true, "Beli spidol" to true, "Setor bank" to true)
        assertEquals(expected, finance.loadAllTransactionsAcrossMonths().map { it.title to it.isSynced }.toSet())
        // The earlier row went to its own month's database, which is an archive month.
        assertEquals(listOf(earlier), finance.archiveMonthKeys())
        // A pull from the beginning brings the same rows again without doubling them.
        assertTrue(finance.syncAllRemoteTransactionsFromBeginning())
        assertEquals(expected, finance.loadAllTransactionsAcrossMonths().map { it.title to it.isSynced }.toSet())
    }

    @Test
    fun repairDropsTheOlderDuplicateAndResetFollowsTheUsersReverification() = runBlocking {
        val org = activeNewOrganization(context).schoolId
        val auth = AuthRepository(context)
        check(auth.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", org, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1").success)
        assertTrue(auth.login("admin1", "admin123").success)
        finance.addTransaction("Kas awal", 500_000, "Saldo", "Yayasan", "Kas Utama", TransactionType.INCOME, "Admin Satu", "admin1", "SUPER_USER", org)
        assertTrue(finance.syncTransactionsNow())
        // Another device's edit of the same row is stored beside it under the same syncKey.
        val own = MonthlyDatabaseManager(context).getDatabase(month).transactionDao().getAllTransactions().single()
        // The pushed row has the same syncKey but local id 4 and an updatedAtMs one second newer,
        // so the server now holds two rows for one key. The single() above holds because this
        // device has only its own row after the sync.
        pushAsOtherDevice(context, org, otherDeviceRow(own.syncKey, 4, "Kas awal (koreksi)", own.updatedAtMs + 1_000, org))

        // The month is passed with '-' where its key has '_', and the result reports it back in
        // key form.
        val repair = finance.repairLargeTransactionsForSync("admin1", "SUPER_USER", org, listOf(month.replace('_', '-')))!!
        // Two scanned rows share one syncKey, which gives one duplicate group and one deleted row.
        assertEquals(listOf(listOf(month), 1, 1, 2), listOf(repair.monthKeys, repair.duplicateGroups, repair.deletedRows, repair.scannedRows))
        assertTrue(repair.localReloadSuccess)
        // The row that remains is the other device's, the one with the newer updatedAtMs.
        assertEquals(listOf("Kas awal (koreksi)"), finance.loadAllTransactionsAcrossMonths().map { it.title })

        // The reset asks for the user's password twice and phone number first.
        val wrongPhone = auth.verifyCurrentUserForTransactionReset("admin123", "admin123", "0899")
        // The phone 0899 differs from the 0811 registered above, so verification is refused with
        // the phone-mismatch message.
        assertEquals(context.getString(R.string.auth_msg_phone_mismatch), wrongPhone.message)
        assertTrue(auth.verifyCurrentUserForTransactionReset("admin123", "admin123", "0811").success)
        assertTrue(finance.resetAllTransactionsFromServer("admin1", "SUPER_USER", org))
        assertEquals(emptyList<TransactionRecord>(), finance.loadAllTransactionsAcrossMonths())
        // The server holds nothing either, and its reset is not applied a second time.
        assertTrue(finance.syncTransactionsNow())
        assertEquals(emptyList<TransactionRecord>(), finance.loadAllTransactionsAcrossMonths())
    }

    @Test
    fun paidBillLinksItsIncomeAndReachesTheServer() = runBlocking {
        useStubSchool(context, "sch-bill")
        assertEquals(context.getString(R.string.finance_msg_bill_added_synced), finance.addBill(" Citra ", "SPP Maret", 200_000).message)
        val bill = finance.observeBills().first().single()
        assertEquals(
            BillActionResult(false, context.getString(R.string.finance_msg_bill_wrong_student)),
            finance.payBill(bill.id, "Dodi", "Ani", "ani", "BENDAHARA", "sch-bill")
        )
        // "citra" matches the bill's " Citra " while "Dodi" was refused, so the student name is
        // compared trimmed and regardless of case.
        assertEquals(
            BillActionResult(true, context.getString(R.string.finance_msg_payment_success_synced)),
            finance.payBill(bill.id, "citra", "Ani", "ani", "BENDAHARA", "sch-bill")
        )
        val income = finance.loadAllTransactionsAcrossMonths().single()
        // Paying creates one synced INCOME of the bill's amount, with the student as its source.
        assertEquals(listOf(TransactionType.INCOME, 200_000L, "Citra", true), listOf(income.type, income.amount, income.sourceDetail, income.isSynced))
        // Opens billing.db directly with Room to check the stored link from the bill to the
        // income.
        val billDao = Room.databaseBuilder(context, BillingDatabase::class.java, "billing.db").build().billDao()
        assertEquals(income.id, billDao.findById(bill.id)!!.linkedTransactionId)

        assertTrue(finance.syncTransactionsNow())
        val remote = postToStub(context, JSONObject().put("action", "pullBills").put("schoolId", "sch-bill")).getJSONArray("bills").getJSONObject(0)
        // The server returns isPaid as the string "true" and the bill's local createdAt unchanged.
        assertEquals(listOf("Citra", "SPP Maret", "true", bill.createdAt), listOf(remote.getString("studentName"), remote.getString("billTitle"), remote.getString("isPaid"), remote.getLong("createdAt")))
    }

    @Test
    fun snapshotGoesThroughJsonAndRestoresOverChangedData() = runBlocking {
        val groups = TemplateGroupStore(context)
        val accounts = CashAccountStore(context)
        finance.addTransaction("Sewa aula", 250_000, "Sewa", "Panitia", "Kas Utama", TransactionType.INCOME, "Ani", "ani", "ADMIN", "sch-1")
        finance.addBill("Dewi", "Seragam", 300_000)
        groups.replaceGroups(TransactionType.INCOME, listOf(TemplateGroup("Donasi", listOf("Infaq", "Wakaf"))))
        accounts.replaceAccounts(listOf("Kas Utama", "Bank"))

        val snapshot = finance.buildBackupSnapshot()
        val decoded = FinanceBackupCodec.decode(FinanceBackupCodec.encode(snapshot))!!
        assertEquals(snapshot, decoded)

        finance.addTransaction("Lain", 1_000, "Lain", "Kas Utama", "Toko", TransactionType.EXPENSE, "Ani", "ani", "ADMIN", "sch-1")
        accounts.replaceAccounts(listOf("Kas Lain"))
        assertTrue(finance.restoreFromBackup(decoded))
        val restored = finance.buildBackupSnapshot()
        assertEquals(
            listOf(snapshot.transactions, snapshot.bills, snapshot.incomeGroups, snapshot.cashAccounts),
            listOf(restored.transactions, restored.bills, restored.incomeGroups, restored.cashAccounts)
        )
        // Restoring replaces rather than merges: the expense added after the snapshot is gone.
        assertEquals(listOf("Sewa aula"), finance.loadAllTransactionsAcrossMonths().map { it.title })
    }

    @Test
    fun chipModelIsAppliedPushedAndPulledBackAsMasterData() = runBlocking {
        useStubSchool(context, "sch-master")
        // Nothing on the server yet: the local master data stays.
        assertFalse(finance.syncMasterDataFromServerOrSeedLocal())
        assertTrue(finance.applyTransactionChipModel(TransactionChipModel.TOKO))
        val toko = TransactionChipCatalogLoader(context).load(TransactionChipModel.TOKO)

        // Changed here without a push, the local data gives way to the server's.
        finance.applyTransactionChipModel(TransactionChipModel.SEKOLAH, pushRemote = false)
        // SEKOLAH was applied only locally, so the server still holds TOKO. The sync returns true
        // and replaces local groups, accounts and the chosen model with TOKO's.
        assertTrue(finance.syncMasterDataFromServerOrSeedLocal())
        assertEquals(
            listOf(toko.incomeGroups, toko.expenseGroups, toko.cashAccounts, TransactionChipModel.TOKO),
            listOf(
                TemplateGroupStore(context).getGroups(TransactionType.INCOME),
                TemplateGroupStore(context).getGroups(TransactionType.EXPENSE),
                CashAccountStore(context).getAccounts(),
                finance.observeTransactionChipModel().first()
            )
        )
    }

    @Test
    fun shopCustomersProductsAndSalesLowerTheStock() = runBlocking {
        useStubSchool(context, "org-toko")
        // An empty customer id creates a customer; the next call passes the returned id and
        // updates that customer's phone and address.
        val customer = finance.upsertBusinessCustomer("org-toko", "kasir", "ADMIN", "", "Pak Darto", "0812", "Jl. Melati").payload!!
        val updated = finance.upsertBusinessCustomer("org-toko", "kasir", "ADMIN", customer.customerId, "Pak Darto", "0813", "Jl. Mawar").payload!!
        // The product starts at 70 000 with 10 in stock, and the next call changes only its price
        // to 72 000.
        val product = finance.upsertBusinessProduct("org-toko", "kasir", "ADMIN", "", "Beras 5 kg", "karung", 70_000, 10).payload!!
        finance.upsertBusinessProduct("org-toko", "kasir", "ADMIN", product.productId, "Beras 5 kg", "karung", 72_000, 10)
        assertEquals(listOf(updated), finance.listBusinessCustomers("org-toko").payload)

        val sale = finance.createBusinessSale("org-toko", "kasir", "ADMIN", customer.customerId, listOf(BusinessSaleItemInput(product.productId, 3, 0))).payload!!
        // 3 × 72 000 = 216 000 uses the updated price, and the customer name comes from the stored
        // customer.
        assertEquals(listOf(216_000L, "Pak Darto", "kasir"), listOf(sale.totalAmount, sale.customerName, sale.inputByUsername))
        // Stock falls from 10 to 7 after selling 3.
        assertEquals(listOf(7L, 72_000L), finance.listBusinessProducts("org-toko").payload!!.single().let { listOf(it.stockQty, it.price) })
        assertEquals(listOf(sale), finance.listBusinessSales("org-toko").payload)

        // A sale beyond the stock is refused as the server answers, with no record.
        val refused = finance.createBusinessSale("org-toko", "kasir", "ADMIN", "", listOf(BusinessSaleItemInput(product.productId, 8, 0)))
        // Eight units exceed the seven left.
        assertEquals(listOf(false, "Stok Beras 5 kg tidak cukup."), listOf(refused.success, refused.message))
        assertNull(refused.payload)
    }

    @Test
    fun staffSchedulesAreSavedAndReadBack() = runBlocking {
        useStubSchool(context, "sch-jadwal")
        val holidays = """[{"id":"h1","staffName":"Ani","username":"ani","holidayDate":"2025-03-31","periodType":"DAY","note":"Cuti","createdAtMs":1}]"""
        val breaks = """[{"id":"b1","staffName":"Ani","username":"ani","breakStartTime":"12:00","breakEndTime":"13:00","note":"","createdAtMs":2}]"""
        assertTrue(finance.saveStaffSchedulesToServer("sch-jadwal", "admin", "ADMIN", holidays, breaks))

        // Holidays and breaks travel as JSON array strings and are parsed here only to check one
        // field of each.
        val (readHolidays, readBreaks) = finance.getStaffSchedulesFromServer("sch-jadwal", "admin", "ADMIN")!!
        assertEquals(
            listOf("2025-03-31", "12:00"),
            listOf(JSONArray(readHolidays).getJSONObject(0).getString("holidayDate"), JSONArray(readBreaks).getJSONObject(0).getString("breakStartTime"))
        )
    }
}
