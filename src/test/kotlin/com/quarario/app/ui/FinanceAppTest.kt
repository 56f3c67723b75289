/*
 * Covers MainActivity's shell: sign-in, the bottom tabs each role gets, launch actions, syncing,
 * and the settings actions for reset, repair, the guide and the update check. Most tests prepare
 * an organisation and sign-in state with shared helpers, start MainActivity through launch so its
 * scenario is closed after the test, dismiss the update dialog shown at start, and then act on
 * nodes found by resource strings. Repository state is checked afterwards through AppGraph.
 * updateMetadata reads or replaces the update server's metadata, and the update test puts the
 * original back when it ends.
 */
package com.quarario.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.TutorialWebViewActivity
import com.quarario.app.data.TransactionType
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FinanceAppTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    private fun text(resId: Int) = context.getString(resId)

    /**
     * Records the scenario so closeActivities closes it; the optional action is passed on so the
     * activity starts on that action.
     */
    private fun launch(action: String? = null) = launchMainActivity(context, action).also { scenarios += it }

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /** Waits while the main looper runs what the app's coroutines post back to it. */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Dismisses the stand-in's update (version 6) that every start offers. MainActivity checks in
     * onCreate and again in onResume, so both answers are awaited before the dialog is closed.
     */
    private fun dismissUpdate() {
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
    }

    /**
     * signOut makes the start land on the sign-in screen, and the staff tab appearing after Login
     * shows the tabs are built.
     */
    @Test
    fun signInScreenFirstThenTheTabsTheRoleAllows() {
        newOrganization(context)
        signOut(context)
        launch()
        dismissUpdate()
        waitForText(text(R.string.auth_username))
        composeRule.onNodeWithText(text(R.string.auth_username)).performTextInput("admin1")
        composeRule.onNodeWithText(text(R.string.auth_password)).performTextInput("admin123")
        // Matching the clickable node picks the button rather than any plain Login text.
        composeRule.onNode(hasText("Login") and hasClickAction()).performClick()
        waitForText(text(R.string.tab_staff))
        // A super user's default profile has every tab but the students'.
        assertEquals(listOf(R.string.tab_home, R.string.tab_staff, R.string.tab_transaction, R.string.tab_billing, R.string.tab_report).map(::text), tabLabels())
    }

    @Test
    fun aTappedTabIsSelectedAndShowsItsScreen() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        launch()
        dismissUpdate()
        waitForText(text(R.string.tab_report))
        // Before the click another tab is selected, so Report has no selected node.
        composeRule.onNode(hasText(text(R.string.tab_report)) and isSelected()).assertDoesNotExist()
        composeRule.bottomTab(text(R.string.tab_report)).performClick()
        composeRule.onNode(hasText(text(R.string.tab_report)) and isSelected()).assertExists()
        composeRule.onNodeWithText(text(R.string.report_summary_section)).assertExists()
    }

    /**
     * The transaction is added locally, then the sync action must leave it marked as synced.
     */
    @Test
    fun syncNowPushesTheMonthsTransactionsAndSaysSo() {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        val repository = AppGraph.get(context).financeRepository
        runBlocking { repository.addTransaction("SPP Juli", 150_000, "SPP", "Citra", "Kas Utama", TransactionType.INCOME, "Admin Satu", "admin1", "SUPER_USER", organization) }
        launch()
        dismissUpdate()
        composeRule.bottomTab(text(R.string.tab_transaction)).performClick()
        composeRule.onNodeWithContentDescription(text(R.string.tx_refresh_sync)).performClick()

        waitForText(text(R.string.sync_msg_transactions_synced))
        // first suspends until the active list is non-empty; single then requires exactly the one
        // added transaction.
        assertTrue(runBlocking { repository.activeTransactions.first { it.isNotEmpty() }.single().isSynced })
    }

    /**
     * The reset needs the password twice and a phone number; its message names a backup, and
     * afterwards no month holds any transaction.
     */
    @Test
    fun resetAllTransactionsAfterPasswordRepeatAndPhoneThenRepairLargeData() {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        val repository = AppGraph.get(context).financeRepository
        runBlocking { repository.addTransaction("Listrik", 40_000, "Operasional", "Kas Utama", "PLN", TransactionType.EXPENSE, "Admin Satu", "admin1", "SUPER_USER", organization) }
        launch()
        dismissUpdate()
        composeRule.onNode(hasContentDescription(text(R.string.settings_page_title))).performClick()

        composeRule.settingsEntry(text(R.string.settings_reset_transactions)).performClick()
        composeRule.onNodeWithText(text(R.string.auth_password)).performTextInput("admin123")
        composeRule.onNodeWithText(text(R.string.settings_reset_transactions_password_repeat)).performTextInput("admin123")
        composeRule.onNodeWithText(text(R.string.settings_reset_transactions_phone)).performTextInput("0811")
        composeRule.onNodeWithText(text(R.string.settings_reset_transactions_confirm)).performClick()
        waitForText(text(R.string.sync_msg_reset_transactions_success_with_backup))
        assertEquals(emptyList<Any>(), runBlocking { repository.loadAllTransactionsAcrossMonths() })

        composeRule.settingsEntry(text(R.string.settings_repair_large_data)).performClick()
        composeRule.onNodeWithText(text(R.string.large_image_repair_dialog_confirm)).performClick()
        waitForText(text(R.string.sync_msg_large_repair_success))
    }

    /**
     * Launching with ACTION_OPEN_STAFF_ATTENDANCE must open the staff tab already on its
     * attendance screen.
     */
    @Test
    fun theStaffAttendanceActionOpensTheStaffTabOnIt() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        launch(MainActivity.ACTION_OPEN_STAFF_ATTENDANCE)
        dismissUpdate()
        waitForText(text(R.string.staff_attendance_title))
        composeRule.onNode(hasText(text(R.string.tab_staff)) and isSelected()).assertExists()
    }

    /**
     * Siti registers herself and is expected to be pending, so she gets only the home tab and the
     * staff action neither switches tabs nor opens attendance.
     */
    @Test
    fun aPendingUserHasOnlyTheHomeTabAndTheStaffActionLeavesItThere() {
        val organization = newOrganization(context)
        runBlocking { AppGraph.get(context).authRepository.register("Siti", "siti", "siti123", organization, "kunci-1", "", "0812", "siti@sekolah.id", "Jl. Mawar 2") }
        signIn(context, "siti", "siti123")
        launch(MainActivity.ACTION_OPEN_STAFF_ATTENDANCE)
        dismissUpdate()
        assertEquals(listOf(text(R.string.tab_home)), tabLabels())
        composeRule.onNode(hasText(text(R.string.tab_home)) and isSelected()).assertExists()
        composeRule.onAllNodesWithText(text(R.string.staff_attendance_title)).assertCountEquals(0)
    }

    @Test
    fun theGuideOpensFromSettingsHelpAndItsBackActionLeaves() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        // Kept out of scenarios because it is closed by hand before the guide starts.
        val main = launchMainActivity(context)
        dismissUpdate()
        composeRule.onNode(hasContentDescription(text(R.string.settings_page_title))).performClick()
        composeRule.settingsEntry(text(R.string.tutorial_title)).performClick()
        var opened: Intent? = null
        // The intent is captured inside onActivity and checked after the scenario closes.
        main.onActivity { opened = shadowOf(it).nextStartedActivity }
        main.close()
        assertEquals(TutorialWebViewActivity::class.java.name, opened!!.component!!.className)

        // The captured intent starts the guide as its own scenario; its back action must finish
        // it.
        val guide = ActivityScenario.launch<TutorialWebViewActivity>(opened)
        waitForText(text(R.string.tutorial_title))
        composeRule.onNodeWithContentDescription(text(R.string.tutorial_back)).performClick()
        guide.onActivity { assertTrue(it.isFinishing) }
        guide.close()
    }

    /**
     * At start version 1.1.0 is offered; after the metadata is changed to version code 5 and name
     * 1.0.4, a manual check must answer with the already-latest toast and show no dialog.
     */
    @Test
    fun theStandInsNewerVersionIsOfferedAndACheckWithNoneSaysSo() {
        newOrganization(context)
        signIn(context, "admin1", "admin123")
        launch()
        waitForText(context.getString(R.string.app_update_title, "1.1.0"))
        dismissUpdate()
        val published = updateMetadata()
        try {
            updateMetadata(JSONObject(published).put("latestVersionCode", 5).put("latestVersionName", "1.0.4"))
            composeRule.onNode(hasContentDescription(text(R.string.settings_page_title))).performClick()
            composeRule.settingsEntry(text(R.string.settings_check_update)).performClick()
            waitFor { ShadowToast.getTextOfLatestToast() == text(R.string.app_update_already_latest) }
            composeRule.onAllNodesWithText(text(R.string.not_now)).assertCountEquals(0)
        } finally {
            // Runs even when an assertion fails, so the server keeps the metadata it had before
            // this test.
            updateMetadata(JSONObject(published))
        }
    }

    // The bottom bar's tab, not the home screen's quick-navigation card of the same name.
    private fun tabLabels() = composeRule.onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
        .fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() }

    /** Reads the stand-in's update metadata, or publishes [body] there first. */
    private fun updateMetadata(body: JSONObject? = null): String {
        // With no body this is a plain read; with one the JSON is posted first. In both cases the
        // response body is returned and the connection is closed after reading.
        val connection = URL("https://updates.example/downloads/android.json").openConnection() as HttpsURLConnection
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return connection.inputStream.bufferedReader().use { it.readText() }.also { connection.disconnect() }
    }
}
