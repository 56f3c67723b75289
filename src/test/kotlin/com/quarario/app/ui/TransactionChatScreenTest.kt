/*
 * Drives the finance transaction tab under Robolectric. Each test creates an organisation, signs
 * in its super user, applies the school category model, optionally seeds transactions through the
 * finance repository, then launches the main activity and opens the tab. The screen is one
 * scrolling list, so find scrolls to a node before acting on it, and settle drains both Compose
 * and the main looper after each step. Entries go through the staged form (keypad amount,
 * description, source, destination, save). Results are checked in the repository's active
 * transactions, on the balance card, or in the PDF receipt the app opens, and every launched
 * activity is closed after each test.
 */
package com.quarario.app.ui

import android.content.Context
import android.os.Looper
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextClearance
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.MonthlyDatabaseManager
import com.quarario.app.data.TransactionChipModel
import com.quarario.app.data.TransactionEntity
import java.text.NumberFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.TransactionRecord
import com.quarario.app.data.TransactionType
import com.quarario.stub.ShadowPdfDocument
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The PDF document class runs through the project's shadow in these tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfDocument::class])
class TransactionChatScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every launch is added here so closeActivities closes them all. The receipt test reads the
     * first one.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * A getter, so each use asks the app graph again.
     */
    private val repository get() = AppGraph.get(context).financeRepository

    private fun text(resId: Int) = context.getString(resId)

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    private fun waitForText(text: String, substring: Boolean = false) =
        waitFor { composeRule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    private fun exists(matcher: SemanticsMatcher) = composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()

    /**
     * The node [matcher] finds, brought into view: the screen is one list (balance card,
     * transactions, input), so a node there is scrolled to; a dialog's or menu's node is taken as is.
     */
    private fun find(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Succeeds once the node exists in the tree or the first scrollable list can scroll to it.
        waitFor { exists(matcher) || runCatching { composeRule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(matcher) }.isSuccess }
        // The first match is used. Scrolling it is tried and a failure ignored, which covers
        // dialog and menu nodes outside the list.
        return composeRule.onAllNodes(matcher)[0].also { runCatching { it.performScrollTo() }; settle() }
    }

    private fun settle() {
        composeRule.waitForIdle()
        // Runs what is still queued on the main looper after Compose is idle, so each step starts
        // from a quiet screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun tap(matcher: SemanticsMatcher) {
        find(matcher).performClick()
        settle()
    }

    /**
     * Keypad keys and stage buttons are found by exact text with a click action.
     */
    private fun click(text: String) = tap(hasText(text) and hasClickAction())

    /** Keys in the amount on the keypad, then goes through description, source and destination. */
    private fun record(kind: Int, keys: List<String>, title: String, source: String, destination: String, save: Int) {
        // The type's button is tapped as a user taps it, so it must show on the phone-sized screen.
        find(hasText(text(kind)) and hasClickAction()).assertIsDisplayed().performClick()
        settle()
        // Keys are clicked in order, and an operator key combines the numbers: 5, 0, 000, ×, 3
        // gives 50,000 × 3 = 150,000.
        keys.forEach(::click)
        click("Lanjut")
        // Transfers use their own description hint, while income and expense use the plain
        // description label.
        find(hasText(text(if (kind == R.string.tx_transfer) R.string.tx_transfer_description_hint else R.string.tx_description))).performTextInput(title)
        click("Lanjut")
        // Income takes a typed source of funds, while expense and transfer draw from a cash
        // account picked in a menu.
        if (kind == R.string.tx_income) type(R.string.tx_source_fund, source) else pickCash(R.string.tx_source_cash, source)
        click("Lanjut")
        // Expense pays a typed destination, while income and transfer land in a picked cash
        // account.
        if (kind == R.string.tx_expense) type(R.string.tx_destination_fund, destination) else pickCash(R.string.tx_destination_cash, destination)
        click("Lanjut")
        click(text(save))
    }

    /** Opens the cash account menu of the source or destination and picks [account]. */
    private fun pickCash(label: Int, account: String) {
        tap(hasContentDescription(text(label)))
        // The account is matched only inside the popup, so the same name on the balance card is
        // not clicked.
        tap(hasText(account) and hasClickAction() and hasAnyAncestor(isPopup()))
    }

    /** The active month's transactions once [done] holds for them, oldest first. */
    private fun transactions(done: (List<TransactionRecord>) -> Boolean): List<TransactionRecord> {
        var rows: List<TransactionRecord>? = null
        waitFor {
            // Each try waits at most 200 ms for an emission that is non-empty and meets done. A
            // null result lets waitFor try again.
            rows = runBlocking { withTimeoutOrNull(200) { repository.activeTransactions.first { it.isNotEmpty() && done(it) } } }
            rows != null
        }
        // Sorted by timestamp, so tests can compare rows in the order they were entered.
        return rows!!.sortedBy { it.timestamp }
    }

    private fun transactions(count: Int) = transactions { it.size == count }

    /** Clicks the delete button in the row of a pick list that shows [item]. */
    private fun deleteRow(item: String) {
        // The last popup list is the one opened most recently. It is scrolled to the item's row.
        composeRule.onAllNodes(hasScrollToNodeAction() and hasAnyAncestor(isPopup())).let { it[it.fetchSemanticsNodes().size - 1] }.performScrollToNode(hasText(item))
        // The delete button must be a child of the node holding the item text, which ties it to
        // that row.
        tap(hasContentDescription(text(R.string.tx_delete)) and hasClickAction() and hasParent(hasText(item)))
    }

    /** Each cash account's balance on the balance card, by account name. */
    private fun cardBalances(): Map<String, String> {
        find(hasText(text(R.string.tx_cash_balance_total)))
        val row = composeRule.onAllNodes(hasScrollAction() and hasAnyChild(hasText("Bank Sekolah")))[0].fetchSemanticsNode()
        // The row's children are read as alternating name and balance texts, then paired into
        // account name to formatted balance.
        return row.children.map { it.config[SemanticsProperties.Text].joinToString() }.chunked(2).associate { it[0] to it[1] }
    }

    /**
     * A new organisation's super user, with the "Sekolah" category model (its groups and cash
     * accounts: Kas Sekolah, Bank Sekolah, ...), opens the transaction tab.
     */
    private fun openTransactionTab(seed: (String) -> Unit = {}): String {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // Applied before seeding and launch, so the groups and cash accounts the tests use exist
        // when the screen first loads.
        runBlocking { repository.applyTransactionChipModel(TransactionChipModel.SEKOLAH) }
        seed(organization)
        scenarios += launchMainActivity(context)
        // The not-now prompt is awaited, given a second and idled before it is dismissed.
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        composeRule.bottomTab(text(R.string.tab_transaction)).performClick()
        // One of the model's cash accounts showing proves that the tab has loaded.
        waitForText("Bank Sekolah")
        // Returned so seeds and later checks use the same organisation.
        return organization
    }

    /**
     * Writes straight through the repository as the signed-in super user, without the form.
     */
    private fun add(organization: String, type: TransactionType, title: String, amount: Long, category: String, source: String, destination: String) =
        runBlocking { repository.addTransaction(title, amount, category, source, destination, type, "Admin Satu", "admin1", "SUPER_USER", organization) }

    /**
     * Indonesian currency format with no fraction digits, for comparing amounts with the texts the
     * screen shows.
     */
    private fun rupiah(amount: Long) = NumberFormat.getCurrencyInstance(Locale("id", "ID")).apply { maximumFractionDigits = 0 }.format(amount)

    private fun gone(text: String) = waitFor { composeRule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    private fun type(label: Int, value: String) = find(hasText(text(label))).run {
        performTextClearance()
        // The field is always cleared, and an empty value leaves it empty, as the search test
        // needs.
        if (value.isNotEmpty()) performTextInput(value)
    }

    private fun clickInDialog(text: String) {
        // Restricted to dialog nodes, so a button with the same label on the screen beneath is not
        // clicked.
        composeRule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
        settle()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as on a device, so the type buttons have their real widths
    fun incomeExpenseAndTransferAreRecordedThroughTheStagesWithTheKeypadsAmount() {
        openTransactionTab()
        click(text(R.string.tx_income))
        click("Lanjut")
        // Continuing with no amount typed must show the positive-amount error, before back is
        // pressed.
        waitForText(text(R.string.tx_error_amount_must_be_positive))
        click(text(R.string.tx_back))

        record(R.string.tx_income, listOf("5", "0", "000", "×", "3"), "SPP Juli", "Citra", "Kas Sekolah", R.string.tx_save_income)
        // The keys 4, 0, 000 with no operator give 40,000.
        record(R.string.tx_expense, listOf("4", "0", "000"), "Listrik", "Kas Sekolah", "PLN", R.string.tx_save_expense)
        // 50,000 − 10,000 = 40,000 moves from Kas Sekolah to Bank Sekolah.
        record(R.string.tx_transfer, listOf("5", "0", "000", "−", "1", "0", "000"), "Setor bank", "Kas Sekolah", "Bank Sekolah", R.string.tx_save_transfer)
        // Rows come oldest first, so their order matches the three recordings.
        assertEquals(
            listOf(
                listOf(TransactionType.INCOME, "SPP Juli", 150_000L, "Citra", "Kas Sekolah"),
                listOf(TransactionType.EXPENSE, "Listrik", 40_000L, "Kas Sekolah", "PLN"),
                listOf(TransactionType.TRANSFER, "Setor bank", 40_000L, "Kas Sekolah", "Bank Sekolah")
            ),
            transactions(3).map { listOf(it.type, it.title, it.amount, it.sourceDetail, it.destinationDetail) }
        )
    }

    @Test
    fun cashAccountsAreAddedAndDeletedAndTheBalancesFollowTheTransactions() {
        openTransactionTab { organization ->
            add(organization, TransactionType.INCOME, "SPP Juli", 150_000, "SPP dan Iuran", "Citra", "Kas Sekolah")
            add(organization, TransactionType.EXPENSE, "Listrik", 40_000, "Operasional", "Kas Sekolah", "PLN")
            add(organization, TransactionType.TRANSFER, "Setor bank", 30_000, "Pindah kas", "Kas Sekolah", "Bank Sekolah")
        }
        // The balance shown after each row: 150,000 after the income into Kas Sekolah, and 150,000
        // − 40,000 = 110,000 after the expense.
        find(hasText(context.getString(R.string.tx_balance_after_transaction, rupiah(150_000))))
        find(hasText(context.getString(R.string.tx_balance_after_transaction, rupiah(110_000))))
        // The 30,000 transfer leaves 110,000 − 30,000 = 80,000 in Kas Sekolah and 30,000 in Bank
        // Sekolah.
        assertEquals(rupiah(80_000) to rupiah(30_000), cardBalances().let { it["Kas Sekolah"] to it["Bank Sekolah"] })

        tap(hasContentDescription(text(R.string.tx_add_cash_account)))
        type(R.string.tx_cash_account_name, "Kas Kantin")
        clickInDialog(text(R.string.tx_add_group_btn))
        // A new account starts at zero on the card.
        waitFor { cardBalances()["Kas Kantin"] == rupiah(0) }

        click(text(R.string.tx_expense))
        click("1")
        click("Lanjut")
        type(R.string.tx_description, "Kapur")
        click("Lanjut")
        // The source cash menu lists the new account, and its row's delete button removes it
        // there.
        tap(hasContentDescription(text(R.string.tx_source_cash)))
        deleteRow("Kas Kantin")
        // Waits until the name appears nowhere, the card included.
        gone("Kas Kantin")
    }

    @Test
    fun aTransactionIsEditedAndAnotherDeletedAfterConfirming() {
        openTransactionTab { organization ->
            add(organization, TransactionType.INCOME, "SPP Juli", 150_000, "SPP dan Iuran", "Citra", "Kas Sekolah")
            add(organization, TransactionType.EXPENSE, "Listrik", 40_000, "Operasional", "Kas Sekolah", "PLN")
        }
        // The sibling row text picks the income row's edit button, not the expense's.
        tap(hasText(text(R.string.tx_edit)) and hasClickAction() and hasAnySibling(hasText("SPP Juli", substring = true)))
        type(R.string.tx_description, "SPP Agustus")
        type(R.string.tx_amount, "175000")
        // The income save label is used because the edited row is an income.
        clickInDialog(text(R.string.tx_save_income))
        val edited = transactions { rows -> rows.any { it.title == "SPP Agustus" } }.first()
        // Only the title and amount changed, so the source and destination keep their values.
        assertEquals(listOf(175_000L, "Citra", "Kas Sekolah"), listOf(edited.amount, edited.sourceDetail, edited.destinationDetail))

        tap(hasText(text(R.string.tx_delete)) and hasClickAction() and hasAnySibling(hasText("Listrik", substring = true)))
        // Deleting first asks for confirmation, and the dialog's delete button confirms it.
        waitForText(text(R.string.tx_delete_transaction_message))
        clickInDialog(text(R.string.tx_delete))
        // Only the edited income is left.
        assertEquals(listOf("SPP Agustus"), transactions(1).map { it.title })
    }

    @Test
    fun theCategoryComesFromAGroupAndAQuickItemAndGroupsAndItemsAreAddedAndDeleted() {
        openTransactionTab()
        click(text(R.string.tx_expense))
        click("5")
        click("Lanjut")
        // A group is created in the expense's category stage, then a quick item under it, each
        // through a dialog.
        click(text(R.string.tx_new_group_action))
        type(R.string.tx_group_name, "Transport")
        clickInDialog(text(R.string.tx_add_group_btn))
        // The quick item label names the new group.
        find(hasText(context.getString(R.string.tx_quick_item_label, "Transport")))
        click(text(R.string.tx_new_item_action))
        type(R.string.tx_item_name_for, "Bensin")
        clickInDialog(text(R.string.tx_add_group_btn))
        find(hasText("Bensin"))
        // Each pick list is opened by its content description, and the row is deleted inside it.
        tap(hasContentDescription(text(R.string.tx_quick_item)))
        deleteRow("Bensin")
        gone("Bensin")
        tap(hasContentDescription(text(R.string.tx_category_title)))
        deleteRow("Transport")
        gone("Transport")

        // The category comes from the existing Operasional group and its Listrik quick item.
        click("Operasional")
        click("Listrik")
        click("Lanjut")
        pickCash(R.string.tx_source_cash, "Kas Sekolah")
        click("Lanjut")
        type(R.string.tx_destination_fund, "PLN")
        click("Lanjut")
        click(text(R.string.tx_save_expense))
        // The quick item becomes the title and the group becomes the category.
        assertEquals(listOf("Listrik", "Operasional"), transactions(1).single().let { listOf(it.title, it.category) })
    }

    @Test
    fun anotherCategoryModelReplacesTheGroupsAndTheCashAccounts() {
        openTransactionTab()
        composeRule.onNodeWithContentDescription("Model kategori").performClick()
        // The model is picked in its dialog by its label.
        clickInDialog(TransactionChipModel.TOKO.label)
        waitForText("Kas Toko")
        // The school accounts are replaced, not added to.
        gone("Bank Sekolah")
        click(text(R.string.tx_expense))
        click("5")
        click("Lanjut")
        // The expense category stage now offers the store model's groups.
        find(hasText("Belanja Barang"))
        // The choice is also persisted in the repository.
        assertEquals(TransactionChipModel.TOKO, runBlocking { repository.observeTransactionChipModel().first() })
    }

    @Test
    fun transactionsAreSearchedByTextAndByMonth() {
        openTransactionTab { organization ->
            add(organization, TransactionType.INCOME, "SPP Juli", 150_000, "SPP dan Iuran", "Citra", "Kas Sekolah")
            add(organization, TransactionType.EXPENSE, "Listrik", 40_000, "Operasional", "Kas Sekolah", "PLN")
            // The timestamp falls in the month the key names, and the row is written straight into
            // that month's own database.
            val march = Calendar.getInstance().apply { set(2025, Calendar.MARCH, 10, 9, 0) }.timeInMillis
            runBlocking {
                MonthlyDatabaseManager(context).getDatabase("2025_03").transactionDao().insert(
                    TransactionEntity(title = "Sewa Aula", amount = 200_000, category = "Lain-lain", sourceDetail = "Warga", destinationDetail = "Kas Sekolah",
                        inputByName = "Admin Satu", inputByUsername = "admin1", inputByRole = "SUPER_USER", inputBySchoolId = organization,
                        type = TransactionType.INCOME.name, timestamp = march, monthKey = "2025_03")
                )
            }
        }
        find(hasText("SPP Juli", substring = true))
        composeRule.onNodeWithContentDescription(text(R.string.tx_search_transactions)).performClick()
        // The lowercase query is expected to match Listrik.
        type(R.string.tx_search_hint, "listrik")
        clickInDialog(text(R.string.tx_search_dialog_apply))
        gone("SPP Juli")
        find(hasText("Listrik", substring = true))

        composeRule.onNodeWithContentDescription(text(R.string.tx_search_transactions)).performClick()
        // The text is cleared, so the chosen month alone filters the list.
        type(R.string.tx_search_hint, "")
        // The month button is matched by the formatter's label for that key.
        clickInDialog(MonthKeyFormatter.monthLabel("2025_03"))
        clickInDialog(text(R.string.tx_search_dialog_apply))
        find(hasText("Sewa Aula", substring = true))
        // The chosen month's rows replace the active month's.
        gone("Listrik")
    }


    @Test
    fun aTransactionsReceiptIsWrittenAsPdfAndOpened() {
        openTransactionTab { organization ->
            add(organization, TransactionType.INCOME, "SPP Juli", 150_000, "SPP dan Iuran", "Citra", "Kas Sekolah")
        }
        click(text(R.string.tx_print_receipt))
        var opened: Intent? = null
        waitFor {
            // Polls the activity's started intents and keeps the first non-null one.
            scenarios[0].onActivity { opened = opened ?: shadowOf(it).nextStartedActivity }
            opened != null
        }
        assertEquals(Intent.ACTION_VIEW to "application/pdf", opened!!.action to opened!!.type)
        // ISO-8859-1 maps every byte to one character, so the binary PDF can be searched for plain
        // text pieces.
        val pdf = context.contentResolver.openInputStream(opened!!.data!!)!!.use { String(it.readBytes(), Charsets.ISO_8859_1) }
        // Each piece must appear as literal text in the file, and a failed assertion reports the
        // missing piece.
        listOf("%PDF", "Sekolah Harapan", "KUITANSI", "SPP Juli", "Citra", "Kas Sekolah", rupiah(150_000)).forEach { assertTrue(it, it in pdf) }
    }
}
