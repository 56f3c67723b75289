/*
 * Exercises the shop sub-tab that a business organisation's transaction tab offers: adding and
 * updating products and customers, recording a sale and refreshing from the server. Tests seed
 * data through the finance repository, open the shop with openShop, fill its forms by label and
 * compare the listed lines, such as "• Kopi | price | stok 10", with what the repository's list
 * calls return. Saving a product or customer under a name already listed replaces that entry, and
 * an organisation created without BUSINESS shows no shop at all.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BusinessScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A getter, so the repository is read from the graph each time it is used.
     */
    private val finance get() = AppGraph.get(context).financeRepository
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /**
     * Typing only a price leaves the save button disabled; a second save under the same name
     * replaces the product, and the unit, never typed, is expected to be pcs.
     */
    @Test
    fun aProductIsAddedThenUpdatedByItsNameAndANamelessOneIsRefused() {
        val organization = openShop()
        scrollTo("Simpan / Reset")
        composeRule.onNodeWithText("Harga").performTextInput("15000")
        composeRule.onNodeWithText("Simpan / Reset").assertIsNotEnabled()
        composeRule.onNodeWithText("Nama produk").performTextInput("Kopi")
        composeRule.onNodeWithText("Stok").performTextInput("10")
        tap("Simpan / Reset")
        waitForText("• Kopi | ${15_000L.toRupiah()} | stok 10")

        // Text input adds to a field's text, so these entries rely on the form being empty again
        // after the first save.
        composeRule.onNodeWithText("Nama produk").performTextInput("Kopi")
        composeRule.onNodeWithText("Harga").performTextInput("17000")
        composeRule.onNodeWithText("Stok").performTextInput("8")
        tap("Simpan / Reset")
        waitForText("• Kopi | ${17_000L.toRupiah()} | stok 8")
        // The old line must be gone, not listed next to the new one.
        composeRule.onAllNodesWithText("• Kopi | ${15_000L.toRupiah()} | stok 10").assertCountEquals(0)
        assertEquals(listOf("Kopi", "pcs"), runBlocking { finance.listBusinessProducts(organization) }.payload!!.map { listOf(it.productName, it.unit) }.single())
    }

    /**
     * A second save under the same name must change the one customer's phone and address; single
     * fails if a second customer was added.
     */
    @Test
    fun aCustomerIsAddedThenUpdated() {
        val organization = openShop()
        composeRule.onNodeWithText("Nama").performTextInput("Bu Ani")
        composeRule.onNodeWithText("Telepon").performTextInput("0812")
        composeRule.onNodeWithText("Alamat").performTextInput("Jl. Mawar")
        tap("Simpan")
        waitForText("• Bu Ani (0812)")

        composeRule.onNodeWithText("Nama").performTextInput("Bu Ani")
        composeRule.onNodeWithText("Telepon").performTextInput("0813")
        composeRule.onNodeWithText("Alamat").performTextInput("Jl. Melati")
        tap("Simpan")
        waitForText("• Bu Ani (0813)")
        val customer = runBlocking { finance.listBusinessCustomers(organization) }.payload!!.single()
        assertEquals(listOf("0813", "Jl. Melati"), listOf(customer.phone, customer.address))
    }

    /**
     * The sale's total is quantity times unit price, 3 × 5.000 = 15.000, apart from the product's
     * own price, and stock drops from 10 to 7.
     */
    @Test
    fun aSaleOfQuantityTimesUnitPriceIsListedInRupiahAndLowersTheStock() {
        val organization = newOrganization(context, "BUSINESS")
        val (customer, product) = runBlocking {
            // payload!! fails the test if either upsert returns no payload; the IDs it holds are
            // typed into the sale form.
            finance.upsertBusinessCustomer(organization, "admin1", "SUPER_USER", "", "Bu Ani", "0812", "Jl. Mawar").payload!! to
                finance.upsertBusinessProduct(organization, "admin1", "SUPER_USER", "", "Kopi", "pcs", 15_000, 10).payload!!
        }
        openShop(organization)
        scrollTo("Simpan Penjualan")
        composeRule.onNodeWithText("ID Pelanggan").performTextInput(customer.customerId)
        composeRule.onNodeWithText("ID Produk").performTextInput(product.productId)
        // Replacement overwrites whatever the quantity field already shows, where input would add
        // to it.
        composeRule.onNodeWithText("Qty").performTextReplacement("3")
        composeRule.onNodeWithText("Harga Satuan").performTextInput("5000")
        tap("Simpan Penjualan")

        // The sale line is matched only by the part naming the customer and total; the rest of the
        // line is not checked.
        waitFor { composeRule.onAllNodes(hasText("| Bu Ani | ${15_000L.toRupiah()}", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(15_000L), runBlocking { finance.listBusinessSales(organization) }.payload!!.map { it.totalAmount })
        // performScrollToNode fails when no node matches, so this also checks that stock fell to
        // 7.
        scrollTo("• Kopi | ${15_000L.toRupiah()} | stok 7")
    }

    /**
     * Teh is added after the shop's first fetch, so it must stay hidden until Refresh fetches
     * again.
     */
    @Test
    fun theShopFetchesOnOpeningAndRefreshShowsWhatTheServerGainedSince() {
        val organization = newOrganization(context, "BUSINESS")
        runBlocking { finance.upsertBusinessProduct(organization, "admin1", "SUPER_USER", "", "Kopi", "pcs", 15_000, 10) }
        openShop(organization)
        scrollTo("Simpan / Reset")
        waitForText("• Kopi | ${15_000L.toRupiah()} | stok 10")
        runBlocking { finance.upsertBusinessProduct(organization, "admin1", "SUPER_USER", "", "Teh", "gelas", 5_000, 20) }
        composeRule.onAllNodesWithText("• Teh | ${5_000L.toRupiah()} | stok 20").assertCountEquals(0)
        scrollTo(context.getString(R.string.btn_refresh))
        tap(context.getString(R.string.btn_refresh))
        scrollTo("Simpan / Reset")
        waitForText("• Teh | ${5_000L.toRupiah()} | stok 20")
    }

    /**
     * newOrganization without BUSINESS gives an organisation whose transaction tab has no shop
     * sub-tab.
     */
    @Test
    fun anEducationOrganisationsTransactionTabHasNoShop() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        scenarios += launchMainActivity(context)
        dismissUpdate()
        composeRule.bottomTab(context.getString(R.string.tab_transaction)).performClick()
        composeRule.onAllNodesWithText(context.getString(R.string.finance_tab_business)).assertCountEquals(0)
    }

    /**
     * Signs in to a business organisation (a new one unless given), opens the transaction tab and
     * its shop sub-tab, and waits for the shop's first fetch. Returns the organisation's id.
     */
    private fun openShop(organization: String = newOrganization(context, "BUSINESS")): String {
        signIn(context, "admin1", "admin123")
        scenarios += launchMainActivity(context)
        dismissUpdate()
        composeRule.bottomTab(context.getString(R.string.tab_transaction)).performClick()
        composeRule.onNodeWithText(context.getString(R.string.finance_tab_business)).performClick()
        // Pelanggan appearing is taken as the sign that the shop's first fetch is done.
        waitForText("Pelanggan")
        return organization
    }

    /**
     * Scrolls the node into view first, so buttons below the visible area can be clicked.
     */
    private fun tap(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    /** Scrolls the shop's list to the card holding [text]. */
    private fun scrollTo(text: String) = composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))

    /** Waits while the main looper runs what the app's coroutines post back to it. */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Dismisses the update that every start offers, once both of MainActivity's checks answered. */
    private fun dismissUpdate() {
        waitForText(context.getString(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(context.getString(R.string.not_now)).performClick()
    }
}
