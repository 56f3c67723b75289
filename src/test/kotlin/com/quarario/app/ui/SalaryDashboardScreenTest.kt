/*
 * Runs UI tests for the salary dashboard under Robolectric. Most tests create a new organisation,
 * sign in admin1, may seed payroll runs or attendance through FinanceRepository before launch,
 * open the staff tab's salary tab and drive the period card, slip dialog and run sections. Results
 * are checked on screen and against the payroll server through payroll(), which fails on any
 * unsuccessful call and parses the payload as JSON. One test calls SalarySaveSlipAction directly
 * with state holders and no activity. Every launched activity is kept in scenarios and closed
 * after the test.
 */
package com.quarario.app.ui

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.PayrollActionResult
import com.quarario.app.data.PayrollMasterPayload
import com.quarario.app.data.TeacherAttendanceDraft
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import com.quarario.stub.ShadowPdfDocument
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SalaryDashboardScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Each launch is added here, and closeActivities closes all of them.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun text(resId: Int) = context.getString(resId)

    /**
     * Waits in this file get 20 seconds, for screens that update after server calls.
     */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(timeoutMillis = 20_000, condition = condition)

    /**
     * Matches by substring, so a label is found inside a longer row text or message.
     */
    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun repository(): FinanceRepository = AppGraph.get(context).financeRepository

    /** A payroll answer of the stand-in, which must succeed, as JSON. */
    private fun payroll(call: suspend FinanceRepository.() -> PayrollActionResult): JSONObject = runBlocking {
        val result = repository().call()
        // check throws IllegalStateException carrying the server's message, so a failed call stops
        // the test where it happened rather than at a later JSON read.
        check(result.success) { result.message }
        // A payload that is not a JSON object throws JSONException here.
        JSONObject(result.payload)
    }

    /** The stand-in's run of [periodKey] with its items. */
    private fun runOf(periodKey: String): JSONObject {
        // Exactly one run must exist for the period, so tests that save several slips prove those
        // slips share one run.
        val runs = payroll { listPayrollRuns(periodKey, "admin1", "SUPER_USER") }.getJSONArray("runs")
        assertEquals(1, runs.length())
        // The run's detail, fetched by id, holds the items and components that component() reads.
        return payroll { getPayrollRunDetail(runs.getJSONObject(0).getString("payrollRunId"), "admin1", "SUPER_USER") }
    }

    /**
     * Reads only the first item; single throws unless exactly one component has the code.
     */
    private fun JSONObject.component(code: String): JSONObject {
        val components = getJSONArray("items").getJSONObject(0).getJSONArray("components")
        return (0 until components.length()).map { components.getJSONObject(it) }.single { it.getString("componentCode") == code }
    }

    /**
     * A run of [periodKey] for admin1 with a basic salary of 3,000,000 and an advance of 200,000,
     * taken as far as [status] through the stand-in. Returns its id.
     */
    private fun runAt(periodKey: String, status: String): String {
        // The master, with admin1's profile and both component codes, is saved before the run is
        // generated.
        val masters = JSONArray()
            .put(JSONObject().put("componentCode", "A1_GAJI_POKOK").put("componentName", "Gaji pokok").put("componentType", "ALLOWANCE"))
            .put(JSONObject().put("componentCode", "D1_KASBON").put("componentName", "Kasbon").put("componentType", "DEDUCTION"))
        val staff = JSONArray().put(JSONObject().put("username", "admin1").put("staffName", "Admin Satu").put("staffRole", "SUPER_USER"))
        payroll { savePayrollMaster(PayrollMasterPayload(staff.toString(), masters.toString()), "admin1", "SUPER_USER") }
        val id = payroll { generatePayrollRun(periodKey, false, "admin1", "SUPER_USER") }.getString("payrollRunId")
        val components = JSONArray()
            .put(JSONObject().put("componentCode", "A1_GAJI_POKOK").put("amount", 3_000_000))
            .put(JSONObject().put("componentCode", "D1_KASBON").put("amount", 200_000))
        // admin1's item is given 3,000,000 against A1_GAJI_POKOK and 200,000 against D1_KASBON.
        payroll { updatePayrollRunItem(id, "admin1", JSONObject().put("components", components).toString(), "admin1", "SUPER_USER") }
        val steps = listOf("SUBMITTED", "APPROVED", "PAID")
        // Steps run up to and including status: "APPROVED" has index 1, so take(2) submits and
        // approves; "PAID" runs all three. A status not in the list gives index -1 and take(0),
        // which leaves the run a draft.
        for (step in steps.take(steps.indexOf(status) + 1)) {
            payroll {
                when (step) {
                    "SUBMITTED" -> submitPayrollRun(id, "admin1", "SUPER_USER")
                    "APPROVED" -> approvePayrollRun(id, "admin1", "SUPER_USER")
                    else -> payPayrollRun(id, "admin1", "SUPER_USER")
                }
            }
        }
        return id
    }

    /** Signs in the new organisation's super user, starts the app and opens the staff tab's salary tab. */
    private fun openSalaryTab(prepare: (String) -> Unit = {}) {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // The hook receives the organisation id and runs after sign-in but before launch, so
        // seeded data exists when the app first loads.
        prepare(organization)
        scenarios += launchMainActivity(context)
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        composeRule.bottomTab(text(R.string.tab_staff)).performClick()
        // The staff screen's menu leads to the salary tab.
        waitForItem(text(R.string.staff_quick_gaji))
        composeRule.onNodeWithText(text(R.string.staff_quick_gaji)).performClick()
        waitForText(text(R.string.salary_dashboard_title))
    }

    private fun scrollTo(text: String) {
        // Scrollable nodes inside dialogs are left out, so the page's list is scrolled even while
        // a dialog is open; onNode needs that list to be the only match.
        composeRule.onNode(hasScrollAction() and !hasAnyAncestor(isDialog())).performScrollToNode(hasText(text, substring = true))
    }

    /** Waits until the salary tab's list holds [text], scrolling to it. */
    private fun waitForItem(text: String) = waitFor { runCatching { scrollTo(text) }.isSuccess }

    /**
     * Requiring a dialog ancestor excludes the same text on the page behind the dialog.
     */
    private fun inDialog(text: String) = composeRule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** Taps a date field of the period card and picks [date] in the date picker it opens. */
    private fun pickDate(fieldLabel: Int, date: LocalDate) {
        scrollTo(text(fieldLabel))
        composeRule.onNodeWithText(text(fieldLabel)).performSemanticsAction(SemanticsActions.OnClick)
        // Running the main looper's queued tasks lets the picker dialog appear before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle()
        // The latest dialog must be the DatePickerDialog; any other dialog type fails the cast.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months start at 0, so 2 March 2026 is set as updateDate(2026, 2, 2).
        picker.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        // Calling onClick with the positive button runs the date-set listener as a tap on OK
        // would; dismiss then closes the dialog.
        picker.onClick(picker, DialogInterface.BUTTON_POSITIVE)
        picker.dismiss()
        // The picked date is written outside any snapshot. GlobalSnapshotManager would apply it through
        // AndroidUiDispatcher.Main, which a former test of this JVM left waiting on a looper Robolectric has reset.
        Snapshot.sendApplyNotifications()
    }

    private fun saveSlipAndWait() {
        inDialog(text(R.string.salary_save_slip)).performClick()
        // The save is taken as answered once its message is found in the list.
        waitForItem("Payroll item diperbarui.")
    }

    /** [staff]'s slip from the staff list with a basic salary and an advance, saved; the dialog closes once the save has answered. */
    private fun saveSlip(staff: String, basicSalary: String, advance: String) {
        scrollTo(text(R.string.salary_action_new_slip))
        composeRule.onNodeWithText(staff).performClick()
        // Tag index 0 names the first earning row and the first deduction row; each field is
        // scrolled into view before its text is replaced.
        composeRule.onNodeWithTag("salary_earning_0_amount").performScrollTo().performTextReplacement(basicSalary)
        composeRule.onNodeWithTag("salary_deduction_0_amount").performScrollTo().performTextReplacement(advance)
        saveSlipAndWait()
        // Returns only after every dialog has gone, so the next slip can be opened from the list.
        waitFor { composeRule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun thePeriodIsMonthlyWeeklyOrACustomRangePickedWithDatePickers() {
        openSalaryTab()
        // take(7) keeps the year and month: a run on 2026-03-15 gives "2026-03".
        val monthLabel = context.getString(R.string.salary_period_month_value, LocalDate.now().toString().take(7))
        waitForItem(monthLabel)
        composeRule.onNodeWithText(text(R.string.salary_period_mode_weekly)).performClick()
        // Weekly mode must remove the month label.
        composeRule.onAllNodesWithText(monthLabel).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
        composeRule.onNodeWithText(text(R.string.salary_period_mode_custom)).performClick()
        pickDate(R.string.salary_period_start_label, LocalDate.of(2026, 3, 2))
        pickDate(R.string.salary_period_end_label, LocalDate.of(2026, 3, 20))
        // Both picked dates must then appear in the list.
        waitForItem("2026-03-02")
        waitForItem("2026-03-20")
    }

    @Test
    fun aSlipForAStaffMemberIsSavedWithItsLinesAndAManualPaymentMode() {
        openSalaryTab()
        // A staff member of the list opens the slip dialog on them.
        scrollTo(text(R.string.salary_action_new_slip))
        composeRule.onNodeWithText("Admin Satu").performClick()
        // The name must now also appear inside a dialog.
        composeRule.onNode(hasText("Admin Satu") and hasAnyAncestor(isDialog())).assertExists()
        // Typed amounts keep only their digits.
        composeRule.onNodeWithTag("salary_earning_0_amount").performScrollTo().performTextReplacement("3.000.000")
        composeRule.onNodeWithTag("salary_deduction_0_amount").performScrollTo().performTextReplacement("250000")
        // Adds a second deduction row, index 1, which the next two lines fill.
        inDialog(text(R.string.salary_component_add_deduction)).performScrollTo().performClick()
        composeRule.onNodeWithTag("salary_deduction_1_name").performScrollTo().performTextReplacement("BPJS")
        composeRule.onNodeWithTag("salary_deduction_1_amount").performScrollTo().performTextReplacement("50000")
        inDialog(text(R.string.salary_payment_mode_manual_label)).performScrollTo().performTextInput("Bank Jatim")
        // The typed manual payment mode is added before the save.
        inDialog(text(R.string.salary_payment_mode_add_action)).performScrollTo().performClick()
        saveSlipAndWait()

        // This month's period must hold exactly one run.
        val run = runOf(LocalDate.now().toString().take(7))
        val item = run.getJSONArray("items").getJSONObject(0)
        // 3,000,000 - 250,000 - 50,000 leaves a net salary of 2,700,000.
        assertEquals(3_000_000L - 250_000L - 50_000L, item.getLong("netSalary"))
        // The added BPJS deduction is stored under the code D2_BPJS.
        assertEquals(50_000L, run.component("D2_BPJS").getLong("amount"))
        val master = payroll { getPayrollMaster("admin1", "SUPER_USER") }
        // The typed "Bank Jatim" comes back as BANK_JATIM on admin1's profile.
        assertEquals("BANK_JATIM", master.getJSONArray("staffProfiles").getJSONObject(0).getString("paymentMethod"))
    }

    @Test
    fun aSlipWithoutAStaffMemberIsNotSent() {
        // The first callback records the period key it receives, and the second records "master".
        val sent = mutableListOf<String>()
        val saving = mutableStateOf(false)
        val lines = mutableStateListOf(SlipLine("Gaji pokok", "1000"))
        // The first argument is null and the rest are fresh state holders, with a monthly March
        // 2026 period and "Tunai" as payment; the action is invoked at once.
        SalarySaveSlipAction(
            null, { periodKey, _, _, _, _ -> sent += periodKey }, { sent += "master" }, saving, lines, mutableStateListOf(), context,
            mutableStateOf(SlipPeriodMode.MONTHLY), mutableStateOf("2026-03"), mutableStateOf("2026-03-01"), mutableStateOf("2026-03-31"),
            mutableStateOf("Tunai"), emptyList()
        )()
        // Neither callback may have run, and the saving flag must be left false.
        assertEquals(emptyList<String>(), sent)
        assertFalse(saving.value)
    }

    @Test
    fun mySlipsAreListedOpenedEditedAndDeletedWhichReversesTheirPayment() {
        // lateinit because the id is assigned inside the prepare hook, which runs during
        // openSalaryTab.
        lateinit var runId: String
        openSalaryTab { runId = runAt("2026-02", "PAID") }
        val title = context.getString(R.string.salary_slip_row_title, "Admin Satu", "2026-02")
        waitForItem(title)
        composeRule.onNodeWithText(text(R.string.salary_action_detail)).performClick()
        inDialog(text(R.string.salary_detail_title)).assertExists()
        // The detail dialog must list the basic salary line.
        composeRule.onNode(hasText("Gaji pokok: ", substring = true) and hasAnyAncestor(isDialog())).assertExists()
        inDialog(text(R.string.salary_toggle_close)).performClick()

        scrollTo(title)
        composeRule.onNodeWithText("Ubah").performClick()
        inDialog(text(R.string.salary_dialog_edit_title)).assertExists()
        // The edit field shows 3000000, the amount runAt stored, without separators.
        composeRule.onNodeWithTag("salary_earning_0_amount").assertExists().let { node ->
            assertEquals("3000000", node.fetchSemanticsNode().config[SemanticsProperties.EditableText].text)
        }
        // Closes the edit dialog without saving.
        inDialog(text(R.string.settings_reset_transactions_cancel)).performClick()

        scrollTo(title)
        // The page's delete button is tapped first, then the dialog's confirm button with the same
        // text.
        composeRule.onNode(hasText(text(R.string.salary_delete_confirm)) and !hasAnyAncestor(isDialog())).performClick()
        inDialog(text(R.string.salary_delete_confirm)).performClick()
        waitForItem("Pembayaran payroll dibatalkan.")
        waitForItem(text(R.string.salary_empty_server_slips))
        // Deleting the paid slip leaves its run REVERSED on the server.
        assertEquals("REVERSED", payroll { getPayrollRunDetail(runId, "admin1", "SUPER_USER") }.getString("status"))
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun aSlipIsExportedAsAPdfWithTheMembersAttendance() {
        val pdf = ByteArrayOutputStream()
        // Seeds a paid February 2026 run and one LATE check-in for admin1 before launch.
        openSalaryTab { organization ->
            runAt("2026-02", "PAID")
            runBlocking {
                repository().submitTeacherAttendance(
                    TeacherAttendanceDraft(teacherName = "Admin Satu", teacherUsername = "admin1", teacherRole = "SUPER_USER", schoolId = organization,
                        status = TeacherAttendanceStatus.LATE, attendanceType = TeacherAttendanceType.CHECK_IN, latitude = 0.0, longitude = 0.0,
                        locationLabel = "", photoBase64 = "", timestamp = System.currentTimeMillis())
                )
            }
        }
        // The stand-in resolver hands Downloads' new rows out as numbered uris; their bytes land here.
        (1..3).forEach { shadowOf(context.contentResolver).registerOutputStream(MediaStore.Downloads.EXTERNAL_CONTENT_URI.buildUpon().appendPath("$it").build(), pdf) }
        val title = context.getString(R.string.salary_slip_row_title, "Admin Satu", "2026-02")
        waitForItem(title)
        composeRule.onNodeWithText(text(R.string.salary_action_pdf)).performClick()
        waitForText(text(R.string.salary_pdf_ready_title))

        // ISO-8859-1 maps each byte to one char, so binary parts of the PDF do not hinder the text
        // search.
        val written = pdf.toString(Charsets.ISO_8859_1.name())
        assertTrue(written.startsWith("%PDF"))
        // The single late check-in gives Masuk 1 and Telat 1. The written text serves as the
        // failure message.
        assertTrue(written, written.contains("Gaji bersih: ") && written.contains("Masuk: 1 | Pulang: 0 | Kegiatan: 0") && written.contains("Ontime: 0 | Telat: 1"))
    }

    @Test
    fun twoMembersSlipsMakeOneRunThatIsApprovedPaidAndListedInSectionsThatCollapse() {
        // Budi is added as a teacher before launch, so the staff list holds two members.
        openSalaryTab { organization -> addTeacher(context, organization, "Budi") }
        val period = LocalDate.now().toString().take(7)
        saveSlip("Admin Satu", "3100000", "150000")
        saveSlip("Budi", "4250000", "200000")
        val items = runOf(period).getJSONArray("items").let { items -> (0 until items.length()).map { items.getJSONObject(it) } }
        // 3,100,000 - 150,000 = 2,950,000 and 4,250,000 - 200,000 = 4,050,000; Budi's username
        // reads "budi". runOf has already asserted that both items are in one run.
        assertEquals(mapOf("admin1" to 2_950_000L, "budi" to 4_050_000L), items.associate { it.getString("username") to it.getLong("netSalary") })

        // The period's run goes through submit and approve to the runs ready to pay.
        scrollTo(text(R.string.salary_action_create_draft))
        composeRule.onNodeWithText(text(R.string.salary_action_create_draft)).performClick()
        waitForItem("${text(R.string.salary_run_row_title)} $period · APPROVED")
        // Pays the approved run shown in the list.
        composeRule.onNodeWithText(text(R.string.salary_action_pay)).performClick()
        waitForItem("Payroll dibayar.")
        // After payment, the approved section shows its empty text.
        waitForItem(text(R.string.salary_empty_payroll_approved))

        // The paid section starts closed; opening it shows the run, closing the approved one hides its text.
        scrollTo(text(R.string.salary_section_payroll_paid))
        // Each section header carries its own title as its test tag.
        composeRule.onNodeWithTag(text(R.string.salary_section_payroll_paid)).performClick()
        scrollTo("${text(R.string.salary_run_row_title)} $period · PAID")
        scrollTo(text(R.string.salary_section_payroll_approved))
        composeRule.onNodeWithTag(text(R.string.salary_section_payroll_approved)).performClick()
        // Once the approved section is closed, its empty text leaves the tree.
        composeRule.onAllNodesWithText(text(R.string.salary_empty_payroll_approved)).fetchSemanticsNodes().let { assertTrue(it.isEmpty()) }
    }
}
