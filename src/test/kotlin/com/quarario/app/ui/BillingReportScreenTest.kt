/*
 * Drives the billing and report screens of MainActivity through Compose semantics under
 * Robolectric, with data seeded directly through the finance repository from AppGraph. Each test
 * prepares an organisation and a signed-in user, adds bills or transactions, then launches the
 * activity, dismisses the update offer and works the UI. Results are checked on screen and by
 * reading the repository back. Report tests restore a six-row backup snapshot and compare the
 * shown totals with figures worked out from it, and export and backup tests install
 * MediaStoreStandIn so saved files can be read back through their content URIs.
 */
package com.quarario.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.FinanceBackupCodec
import com.quarario.app.data.FinanceBackupTransaction
import com.quarario.app.data.MonthKeyFormatter
import com.quarario.app.data.TransactionType
import com.quarario.app.data.UserAccessProfile
import com.quarario.stub.MediaStoreStandIn
import java.net.URL
import java.time.LocalDate
import java.time.ZoneId
import java.util.zip.ZipInputStream
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// A tall screen, so the whole bill list and report are composed without scrolling.
@Config(qualifiers = "w400dp-h2000dp")
@RunWith(RobolectricTestRunner::class)
class BillingReportScreenTest {
    /**
     * An empty compose rule sets no content of its own; it finds the compositions of whatever
     * activity an ActivityScenario launches.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * A getter, so each use reads the repository from the graph at that moment rather than one
     * captured when the test object was built.
     */
    private val repository get() = AppGraph.get(context).financeRepository

    private fun text(resId: Int) = context.getString(resId)

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    /**
     * Succeeds once at least one node carries exactly this text; fetchSemanticsNodes returns an
     * empty list rather than failing while nothing matches.
     */
    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Starts the app, closes the stand-in's update offer and opens the tab labelled [tab]. */
    private fun openTab(tab: Int) {
        scenarios += launchMainActivity(context)
        waitForText(text(R.string.not_now))
        // The pause and the idle wait let pending start-up work settle before the click, so the
        // dialog being dismissed is the one that stays on screen.
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        // bottomTab picks the navigation bar's entry, because the same label can also appear on
        // other nodes.
        composeRule.bottomTab(text(tab)).performClick()
    }

    // A table cell or filter chip, not the form's field holding the same text.
    private fun shown(text: String) = composeRule.onAllNodes(hasText(text) and !hasSetTextAction())

    /**
     * Dates the row on the 10th of its month at local midnight; the month key uses an underscore,
     * so "2025_07" becomes "2025-07-10" for LocalDate.parse. The category is always Umum, the
     * remaining fields hold the same admin values for every row, and the type is stored by its
     * enum name.
     */
    private fun tx(monthKey: String, title: String, amount: Long, type: TransactionType, source: String, destination: String): FinanceBackupTransaction {
        val time = LocalDate.parse(monthKey.replace('_', '-') + "-10").atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        return FinanceBackupTransaction("", title, amount, "Umum", source, destination, "Admin Satu", "admin1", "SUPER_USER", "", type.name, time, monthKey)
    }

    /**
     * December 2024 leaves 970.000 in Kas Utama; March 2025 brings 450.000 in and 120.000 out of
     * Kas Kecil; July 2025 brings 250.000 in and 400.000 out of Kas Utama.
     */
    private fun enterReportTransactions() = runBlocking {
        // Kas Utama ends at 1.000.000 − 30.000 + 450.000 + 250.000 − 400.000 = 1.270.000 and Kas
        // Kecil at −120.000, because Kas Kecil only pays out.
        val rows = listOf(
            tx("2024_12", "Saldo tahun lalu", 1_000_000, TransactionType.INCOME, "Yayasan", "Kas Utama"),
            tx("2024_12", "Listrik", 30_000, TransactionType.EXPENSE, "Kas Utama", "PLN"),
            tx("2025_03", "SPP Maret", 450_000, TransactionType.INCOME, "Wali", "Kas Utama"),
            tx("2025_03", "ATK", 120_000, TransactionType.EXPENSE, "Kas Kecil", "Toko"),
            tx("2025_07", "SPP Juli", 250_000, TransactionType.INCOME, "Wali", "Kas Utama"),
            tx("2025_07", "Renovasi", 400_000, TransactionType.EXPENSE, "Kas Utama", "Tukang")
        )
        // check throws IllegalStateException if restoreFromBackup returns false, so a failed
        // restore stops the test before any screen opens; the last list names both accounts the
        // rows use.
        check(repository.restoreFromBackup(FinanceBackupCodec.createSnapshot("2025_07", rows, emptyList(), emptyList(), emptyList(), listOf("Kas Utama", "Kas Kecil"))))
    }

    /** Chooses month or year, then [target] from the period's drop-down, which opens on the active month or its year. */
    private fun choosePeriod(periodType: Int, target: String) {
        composeRule.onNodeWithText(text(periodType)).performClick()
        // Read at click time, so for "2025_07" year mode looks for "2025" and month mode for
        // MonthKeyFormatter's label of that key.
        val activeMonthKey = repository.activeMonthKey.value
        val current = if (periodType == R.string.report_period_year) activeMonthKey.take(4) else MonthKeyFormatter.monthLabel(activeMonthKey)
        // The first clickable node with the current label is taken to be the drop-down's own
        // field, which opens the menu.
        composeRule.onAllNodes(hasClickAction() and hasText(current))[0].performClick()
        // The last match is taken because the target can equal the current value: choosing year
        // "2025" while the active key is "2025_07" matches both the field and the menu entry, and
        // the entry is expected to be the later node.
        composeRule.onAllNodes(hasClickAction() and hasText(target)).let { it[it.fetchSemanticsNodes().size - 1] }.performClick()
    }

    /**
     * Checks the texts one after another, each by waiting until it is on screen.
     */
    private fun assertShown(vararg texts: String) = texts.forEach { waitForText(it) }

    /**
     * Reads the whole document as UTF-8 text; the !! fails the test if the resolver returns no
     * stream.
     */
    private fun readText(uri: Uri): String = context.contentResolver.openInputStream(uri)!!.use { it.readBytes().decodeToString() }

    /**
     * An .xlsx file is a zip archive, so only the first worksheet's XML is read, where numeric
     * cells appear as <v> values.
     */
    private fun readXlsxSheet(uri: Uri): String = context.contentResolver.openInputStream(uri)!!.use { input ->
        val zip = ZipInputStream(input)
        // Advances the stream to the first sheet's entry; the sequence ends when nextEntry returns
        // null, and first then throws NoSuchElementException.
        generateSequence { zip.nextEntry }.first { it.name == "xl/worksheets/sheet1.xml" }
        // readBytes reads only the current entry, up to its end.
        zip.readBytes().decodeToString()
    }

    /**
     * Raka's bill is seeded first, so the new bill is the second and its row should show #2;
     * pressing add on an empty form must show the student-name message instead of adding.
     */
    @Test
    fun addABillRefusingAnEmptyFieldThenFilterByStudentAndPayIt() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        runBlocking { repository.addBill("Raka", "Daftar ulang", 500_000) }
        openTab(R.string.tab_billing)

        composeRule.onNodeWithText(text(R.string.billing_add)).performClick()
        waitForText(text(R.string.finance_msg_student_name_required))
        composeRule.onNodeWithText(text(R.string.billing_student_name)).performTextInput("Anisa")
        composeRule.onNodeWithText(text(R.string.billing_title_hint)).performTextInput("SPP Juli")
        // Matching the set-text action picks the editable amount field rather than any other node
        // with that label.
        composeRule.onNode(hasText(text(R.string.billing_amount)) and hasSetTextAction()).performTextInput("150000")
        composeRule.onNodeWithText(text(R.string.billing_add)).performClick()
        waitForText("#2")

        // The student filter is the clickable, non-editable node named Anisa, which excludes the
        // form's name field that still holds the same text.
        composeRule.onNode(hasText("Anisa") and hasClickAction() and !hasSetTextAction()).performClick()
        // With the filter on, Raka's bill must no longer be shown.
        shown("Daftar ulang").assertCountEquals(0)
        // performScrollTo brings the pay button into view before it is clicked.
        composeRule.onNodeWithText(text(R.string.billing_pay)).performScrollTo().performClick()
        waitForText(text(R.string.billing_paid))

        // single also proves that only the paid bill made a transaction, since Raka's unpaid bill
        // adds none.
        val payment = runBlocking { repository.loadAllTransactionsAcrossMonths() }.single()
        assertEquals(
            listOf(context.getString(R.string.finance_msg_bill_payment_title, "SPP Juli", "Anisa"), 150_000L, TransactionType.INCOME, "Anisa"),
            listOf(payment.title, payment.amount, payment.type, payment.sourceDetail)
        )
    }

    /**
     * The student account is created on the server rather than through the app, then used to sign
     * in.
     */
    @Test
    fun aStudentScopedUserSeesOnlyThatStudentsBillsAndCannotAddOne() {
        val organization = newOrganization(context)
        runBlocking {
            repository.addBill("Anisa", "SPP Juli", 150_000)
            repository.addBill("Raka", "Daftar ulang", 500_000)
        }
        // A student account as the server holds it: the role SISWA with the student's name.
        val user = JSONObject().put("action", "registerUser").put("schoolId", organization).put("schoolKeyId", "kunci-1")
            .put("username", "anisa").put("password", "anisa123").put("fullName", "Wali Anisa").put("role", AppUserRole.SISWA.name)
            .put("status", "ACTIVE").put("studentName", "Anisa")
            .put("accessProfileRaw", UserAccessProfile.defaultForRole(AppUserRole.SISWA).toJsonRaw())
        // Reading the response completes the exchange, so the account exists before signIn below
        // runs.
        val connection = URL("https://sync.example/app/index.php").openConnection() as HttpsURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(user.toString().toByteArray()) }
        connection.inputStream.use { it.readBytes() }
        signIn(context, "anisa", "anisa123")
        openTab(R.string.tab_billing)

        // Only Anisa's bill is listed, and this role gets no add control at all.
        waitForText(text(R.string.billing_student_bills))
        shown("SPP Juli").assertCountEquals(1)
        shown("Daftar ulang").assertCountEquals(0)
        composeRule.onAllNodesWithText(text(R.string.billing_add)).assertCountEquals(0)
    }

    /**
     * July 2025 opens at 970.000 + 450.000 − 120.000 = 1.300.000 and closes at 1.300.000 + 250.000
     * − 400.000 = 1.150.000; its savings rate is (250.000 − 400.000) / 250.000 = −60%, income is
     * 250 / 650 ≈ 38.5% of all movement, and the cashflow is a deficit.
     */
    @Test
    fun theMonthAndYearReportsShowTotalsCashflowAndAccountBalances() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        enterReportTransactions()
        openTab(R.string.tab_report)

        choosePeriod(R.string.report_period_month, MonthKeyFormatter.monthLabel("2025_07"))
        assertShown(
            1_300_000L.toRupiah(), 250_000L.toRupiah(), 400_000L.toRupiah(), 1_150_000L.toRupiah(),
            context.getString(R.string.report_savings_rate, -60.0), context.getString(R.string.report_loss, "-150000"),
            text(R.string.report_in_percent) + ": 38.5%", text(R.string.report_out_percent) + ": 61.5%",
            "Kas Utama", 1_270_000L.toRupiah(), "Kas Kecil", (-120_000L).toRupiah()
        )
        composeRule.onNodeWithContentDescription(text(R.string.report_cashflow_deficit)).assertExists()

        // The year 2025 opens on December 2024's 970.000, takes 450.000 + 250.000 = 700.000 in and
        // 120.000 + 400.000 = 520.000 out, so it saves 180.000, a rate of 180 / 700 ≈ 25.7%, and
        // income is 700 / 1.220 ≈ 57.4%; the account balance is still 1.270.000.
        choosePeriod(R.string.report_period_year, "2025")
        assertShown(
            970_000L.toRupiah(), 700_000L.toRupiah(), 520_000L.toRupiah(), 1_150_000L.toRupiah(),
            context.getString(R.string.report_savings_rate, 180.0 * 100 / 700), context.getString(R.string.report_profit, "180000"),
            text(R.string.report_in_percent) + ": 57.4%", 1_270_000L.toRupiah()
        )
        composeRule.onNodeWithContentDescription(text(R.string.report_cashflow_positive)).assertExists()
    }

    /**
     * MediaStoreStandIn records each inserted URI in order, so index 0 is the monthly file and
     * index 1 the yearly one.
     */
    @Test
    fun theMonthlyAndYearlyReportsAreSavedAsXlsxWithTheirFiguresThenOpenedAndShared() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        enterReportTransactions()
        val mediaStore = MediaStoreStandIn.install()
        openTab(R.string.tab_report)

        choosePeriod(R.string.report_period_month, MonthKeyFormatter.monthLabel("2025_07"))
        composeRule.onNodeWithContentDescription(text(R.string.download_report)).performClick()
        composeRule.onNodeWithText("Monthly Report").performClick()
        waitForText(text(R.string.report_saved_title))
        composeRule.onNodeWithText(text(R.string.open)).performClick()
        // nextStartedActivity returns the next started intent not yet taken, read inside
        // onActivity; the !! fails if Open started nothing.
        val opened = scenarios.last().let { var intent: Intent? = null; it.onActivity { a -> intent = shadowOf(a).nextStartedActivity }; intent!! }
        // Open must view exactly the file that was saved first.
        assertEquals(listOf(Intent.ACTION_VIEW, mediaStore.insertedUris[0]), listOf(opened.action, opened.data))
        val monthly = readXlsxSheet(opened.data!!)
        // Cells are matched in the raw sheet XML: the month label, the Bulanan period name and
        // July's four figures as numeric <v> values; the sheet text serves as the failure message.
        assertTrue(monthly, listOf(MonthKeyFormatter.monthLabel("2025_07"), "Bulanan", "<v>1300000</v>", "<v>250000</v>", "<v>400000</v>", "<v>1150000</v>").all(monthly::contains))

        // The yearly report is the chosen month's year.
        composeRule.onNodeWithContentDescription(text(R.string.download_report)).performClick()
        composeRule.onNodeWithText("Yearly Report").performClick()
        waitForText(text(R.string.report_saved_title))
        composeRule.onNodeWithText(text(R.string.share)).performClick()
        // Share starts a chooser, and the send intent travels inside it as EXTRA_INTENT.
        val chooser = scenarios.last().let { var intent: Intent? = null; it.onActivity { a -> intent = shadowOf(a).nextStartedActivity }; intent!! }
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        @Suppress("DEPRECATION")
        val uri = shared.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(mediaStore.insertedUris[1], uri)
        val yearly = readXlsxSheet(uri)
        // The yearly sheet holds the year, the Tahunan period name and the 2025 figures worked out
        // in the report test.
        assertTrue(yearly, listOf(">2025<", "Tahunan", "<v>970000</v>", "<v>700000</v>", "<v>520000</v>", "<v>1150000</v>").all(yearly::contains))
    }

    /**
     * Data changed after the backup must be undone by restoring from that file.
     */
    @Test
    fun aJsonBackupSavedFromSettingsRestoresItsDataFromThatFile() {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        runBlocking {
            repository.addTransaction("SPP Juli", 150_000, "SPP", "Citra", "Kas Utama", TransactionType.INCOME, "Admin Satu", "admin1", "SUPER_USER", organization)
            repository.addBill("Citra", "Seragam", 200_000)
        }
        val mediaStore = MediaStoreStandIn.install()
        // The same start-up as openTab, but settings are then reached by content description
        // rather than through a tab.
        scenarios += launchMainActivity(context)
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        composeRule.onNodeWithContentDescription(text(R.string.settings_page_title)).performClick()
        composeRule.settingsEntry(text(R.string.settings_backup_data)).performClick()
        // The file is complete once it reads back as a backup.
        waitFor { mediaStore.insertedUris.isNotEmpty() && FinanceBackupCodec.decode(readText(mediaStore.insertedUris[0])) != null }
        // single fails if the backup wrote more than one file.
        val backup = mediaStore.insertedUris.single()

        // After the backup the data changes; the restore brings back what the file holds.
        runBlocking {
            repository.addTransaction("Salah input", 75_000, "Lain", "Kas Utama", "Toko", TransactionType.EXPENSE, "Admin Satu", "admin1", "SUPER_USER", organization)
            repository.addBill("Raka", "Buku", 90_000)
        }
        // The backup's snackbar may cover the entry at the screen's foot, so the entry's click action runs.
        composeRule.settingsEntry(text(R.string.settings_restore_data)).performSemanticsAction(SemanticsActions.OnClick)
        // The restore asks for a document; the shadow answers that request with RESULT_OK and the
        // backup's URI, as a document picker would.
        scenarios.last().onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(backup))
        }
        waitForText(text(R.string.sync_msg_restore_success))

        val restored = runBlocking { repository.loadAllTransactionsAcrossMonths() }
        val bills = runBlocking { repository.observeBills().first() }
        // Only the backed-up transaction and bill remain, so the expense and Raka's bill added
        // after the backup are gone.
        assertEquals(listOf("SPP Juli" to 150_000L), restored.map { it.title to it.amount })
        assertEquals(listOf("Citra" to "Seragam"), bills.map { it.studentName to it.billTitle })
    }
}
