/*
 * Checks two list stores seeded from the TOKO chip catalog: TemplateGroupStore for expense groups
 * and CashAccountStore for cash accounts. In each store the Boolean result tells whether the call
 * changed anything. Names are trimmed, and a name that differs only in case is refused. New
 * entries go at the end, and the observed flows show the stored result.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TemplateGroupStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun chipModelCatalogFillsGroupsAndCashAccountsWhichThenChange() = runBlocking {
        val catalog = TransactionChipCatalogLoader(context).load(TransactionChipModel.TOKO)
        TransactionChipModelStore(context).setModel(TransactionChipModel.TOKO)
        assertEquals(TransactionChipModel.TOKO, TransactionChipModelStore(context).observeModel().first())

        val groups = TemplateGroupStore(context)
        assertTrue(groups.replaceGroups(TransactionType.EXPENSE, catalog.expenseGroups))
        // The same groups a second time change nothing, so the call returns false.
        assertFalse(groups.replaceGroups(TransactionType.EXPENSE, catalog.expenseGroups))
        assertTrue(groups.addGroup(TransactionType.EXPENSE, " Listrik "))
        // Refused because it matches the trimmed "Listrik" when case is ignored.
        assertFalse(groups.addGroup(TransactionType.EXPENSE, "listrik"))
        assertTrue(groups.addQuickItem(TransactionType.EXPENSE, "Listrik", "Token PLN"))
        assertTrue(groups.deleteGroup(TransactionType.EXPENSE, catalog.expenseGroups.first().title))
        // The first catalog group is gone and the hand-added group comes last, under its trimmed
        // title and with its one quick item.
        assertEquals(
            catalog.expenseGroups.drop(1) + TemplateGroup("Listrik", listOf("Token PLN")),
            groups.observeGroups(TransactionType.EXPENSE).first(),
        )

        val accounts = CashAccountStore(context)
        assertTrue(accounts.replaceAccounts(catalog.cashAccounts))
        assertTrue(accounts.addAccount(" Kas Laci "))
        // The trimmed "Kas Laci" already exists when case is ignored, so this second add is
        // refused.
        assertFalse(accounts.addAccount("kas laci"))
        assertTrue(accounts.deleteAccount(catalog.cashAccounts.first()))
        assertEquals(catalog.cashAccounts.drop(1) + "Kas Laci", accounts.observeAccounts().first())
    }
}
