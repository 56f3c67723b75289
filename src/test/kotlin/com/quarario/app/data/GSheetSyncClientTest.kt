package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GSheetSyncClientTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun masterDataOfAChipModelIsPushedAndPulledBack() = runBlocking {
        useStubSchool(context, "sch-master")
        val client = GSheetSyncClient(context)
        assertEquals(emptyList<TemplateGroup>(), client.pullMasterData()!!.incomeGroups)
        val catalog = TransactionChipCatalogLoader(context).load(TransactionChipModel.TOKO)
        assertTrue(client.pushMasterData(catalog.incomeGroups, catalog.expenseGroups, catalog.cashAccounts, TransactionChipModel.TOKO))

        val remote = client.pullMasterData()!!
        assertEquals(
            listOf(catalog.incomeGroups, catalog.expenseGroups, catalog.cashAccounts, "toko"),
            listOf(remote.incomeGroups, remote.expenseGroups, remote.cashAccounts, remote.chipModel)
        )
    }

    @Test
    fun shopCustomersProductsAndSalesLowerTheStock() = runBlocking {
        useStubSchool(context, "org-toko")
        val client = GSheetSyncClient(context)
        val customer = client.upsertBusinessCustomer("org-toko", "kasir", "ADMIN", "", "Pak Darto", "0812", "Jl. Melati").payload!!
        val updated = client.upsertBusinessCustomer("org-toko", "kasir", "ADMIN", customer.customerId, "Pak Darto", "0813", "Jl. Mawar").payload!!
        val product = client.upsertBusinessProduct("org-toko", "kasir", "ADMIN", "", "Beras 5 kg", "karung", 70_000, 10).payload!!
        client.upsertBusinessProduct("org-toko", "kasir", "ADMIN", product.productId, "Beras 5 kg", "karung", 72_000, 10)
        assertEquals(listOf(updated), client.listBusinessCustomers("org-toko").payload)

        val sale = client.createBusinessSale("org-toko", "kasir", "ADMIN", customer.customerId, listOf(BusinessSaleItemInput(product.productId, 3, 0))).payload!!
        assertEquals(listOf(216_000L, "Pak Darto", "kasir"), listOf(sale.totalAmount, sale.customerName, sale.inputByUsername))
        assertEquals(listOf(7L, 72_000L), client.listBusinessProducts("org-toko").payload!!.single().let { listOf(it.stockQty, it.price) })
        assertEquals(listOf(sale), client.listBusinessSales("org-toko", 50).payload)

        // A sale beyond the stock is refused as the server answers, with no record.
        val refused = client.createBusinessSale("org-toko", "kasir", "ADMIN", "", listOf(BusinessSaleItemInput(product.productId, 8, 0)))
        assertEquals(listOf(false, "Stok Beras 5 kg tidak cukup."), listOf(refused.success, refused.message))
        assertNull(refused.payload)
    }

    /** What FinanceRepository.saveStaffSchedulesToServer sends and getStaffSchedulesFromServer reads. */
    @Test
    fun staffSchedulesAreSavedAndReadBack() = runBlocking {
        useStubSchool(context, "sch-jadwal")
        val client = GSheetSyncClient(context)
        val holiday = mapOf("id" to "h1", "staffName" to "Ani", "username" to "ani", "holidayDate" to "2025-03-31", "periodType" to "DAY", "note" to "Cuti", "createdAtMs" to 1L)
        val pause = mapOf("id" to "b1", "staffName" to "Ani", "username" to "ani", "breakStartTime" to "12:00", "breakEndTime" to "13:00", "note" to "", "createdAtMs" to 2L)
        val extras = mapOf("holidaySchedules" to listOf(holiday), "breakSchedules" to listOf(pause))
        assertTrue(client.callPayrollAction("saveStaffSchedules", "sch-jadwal", "admin", "ADMIN", extras).success)

        val read = client.callPayrollAction("getStaffSchedules", "sch-jadwal", "admin", "ADMIN")
        val schedules = read.payload["staffSchedules"] as Map<*, *>
        val holidays = JSONArray(schedules["holidaySchedules"])
        val breaks = JSONArray(schedules["breakSchedules"])
        assertEquals(listOf("2025-03-31", "12:00"), listOf(holidays.getJSONObject(0).getString("holidayDate"), breaks.getJSONObject(0).getString("breakStartTime")))
    }
}
