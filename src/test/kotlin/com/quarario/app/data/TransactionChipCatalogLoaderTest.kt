/*
 * Loads the catalog of every TransactionChipModel and requires each one to have income groups,
 * expense groups and cash accounts, with no empty income group. It then checks one known value
 * from the SEKOLAH catalog.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransactionChipCatalogLoaderTest {
    private val loader = TransactionChipCatalogLoader(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun everyModelLoadsIncomeExpenseAndCashAccounts() {
        for (model in TransactionChipModel.entries) {
            val catalog = loader.load(model)
            // The model id is the assertion message, so a failure names the catalog that broke.
            assertTrue(model.id, catalog.incomeGroups.isNotEmpty() && catalog.expenseGroups.isNotEmpty())
            assertTrue(model.id, catalog.incomeGroups.all { it.items.isNotEmpty() })
            assertTrue(model.id, catalog.cashAccounts.isNotEmpty())
        }
        val school = loader.load(TransactionChipModel.SEKOLAH)
        // Order is kept from the catalog source: SEKOLAH's first income group is "SPP dan Iuran".
        assertEquals("SPP dan Iuran", school.incomeGroups.first().title)
        assertTrue(school.incomeGroups.first().items.contains("SPP Bulanan"))
    }
}
