/*
 * Drives the settings page of MainActivity under Robolectric, one flow per test. Each test builds
 * a fresh organisation with newOrganization, signs in its super user and opens settings through
 * openSettings. It then clicks entries, dialog options and fields, and checks the outcome on
 * screen and in AppSettingsStore, the auth repository or the user directory. Every wait goes
 * through waitShowingScreen, so a timeout fails with the screen's semantics trees. Dialog helpers
 * match only nodes under a dialog, so a label that also appears on the page behind does not match
 * twice.
 */
package com.quarario.app.ui

import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.TutorialWebViewActivity
import com.quarario.app.data.AppFontScale
import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.AppThemeMode
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.NotificationPreferences
import com.quarario.app.data.UserDirectoryClient
import com.quarario.app.data.getUserSettings
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The settings page, opened from the shell's settings action by the signed-in super user. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsScreenTest {
    /**
     * An empty rule sets no content itself; it finds the Compose hierarchy of whatever activity
     * ActivityScenario launches.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * Getters, not stored values: each access calls AppGraph.get and builds a new AppSettingsStore
     * from the context.
     */
    private val graph get() = AppGraph.get(context)
    private val store get() = AppSettingsStore(context)

    private fun text(resId: Int) = context.getString(resId)

    /** The app's settings live in one store for the whole run: each test leaves the defaults. */
    @After
    fun closeActivitiesAndResetSettings() {
        scenarios.forEach { it.close() }
        // Each suspend setter runs blocking, so the next test starts only after all defaults are
        // written.
        runBlocking {
            store.setThemeMode(AppThemeMode.SYSTEM)
            store.setFontScale(AppFontScale.NORMAL)
            // The language default is the tag "id"; the language test switches it to "en".
            store.setLanguageTag("id")
            store.setNotifications(NotificationPreferences())
            store.clearPin()
        }
    }

    /**
     * Uses waitShowingScreen's default 15-second timeout and an empty note.
     */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    /**
     * True when at least one node has the text, or contains it when substring is set; unlike
     * onNodeWithText it never fails on zero or several matches.
     */
    private fun shown(text: String, substring: Boolean = false) =
        composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String, substring: Boolean = false) = waitFor { shown(text, substring) }

    /** A new organisation whose super user is signed in; the app starts and its settings open. */
    private fun openSettings(organization: String = newOrganization(context)): String {
        // Signs in through the repository before launch, so the activity starts with a session and
        // reaches the home tab.
        signIn(context, "admin1", "admin123")
        scenarios += launchMainActivity(context)
        // Each launch shows an offer with a not_now button, which must be dismissed before the
        // home tab can be reached.
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        waitForText(text(R.string.tab_home))
        // The settings action is found by its content description, which is the settings page
        // title string.
        composeRule.onNode(hasContentDescription(text(R.string.settings_page_title))).performClick()
        // The "Profil & akun" heading marks that settings has opened; the organisation id is
        // returned so tests can query its users and settings.
        waitForText("Profil & akun")
        return organization
    }

    /**
     * Scrolls the single scrollable container until a node with the label is composed; onNode
     * fails if several scrollables match, such as a dialog's list on top of the page.
     */
    private fun scrollTo(label: String) = composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))

    /**
     * Delegates to settingsEntry, which scrolls the entry in and matches only its clickable node,
     * then clicks it.
     */
    private fun entry(label: String) = composeRule.settingsEntry(label).performClick()

    /** A button or option of the dialog on top. */
    private fun inDialog(label: String): SemanticsNodeInteraction {
        // Requiring a click action under a dialog skips plain text of the same label in the dialog
        // and any node of the page behind it.
        val matcher = hasText(label) and hasClickAction() and hasAnyAncestor(isDialog())
        // Waits because the dialog is composed only after the click that opens it has been
        // processed.
        waitFor { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return composeRule.onNode(matcher)
    }

    /**
     * Text input appends to what the field holds, so tests clear a field first where it already
     * has content.
     */
    private fun field(label: String, value: String) {
        val matcher = hasText(label) and hasAnyAncestor(isDialog())
        waitFor { composeRule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(matcher).performTextInput(value)
    }

    /** A switch of the dialog on top, scrolled into view in the dialog's list. */
    private fun dialogSwitch(label: String) = composeRule.onNode(hasText(label) and hasAnyAncestor(isDialog()) and isToggleable())

    /**
     * Scrolls the dialog's own list, not the page, because a switch that is not composed cannot be
     * matched.
     */
    private fun toggle(label: String) {
        composeRule.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText(label))
        dialogSwitch(label).performClick()
    }

    /** The button [label] of the user card headed [name]: the nearest such button below the name. */
    private fun cardButton(name: String, label: String): SemanticsNodeInteraction {
        waitForText(name)
        // Picks the clickable label with the smallest y greater than the name's y. Example: name
        // at y=400, buttons at 120, 460 and 900: 120 is above and dropped, 460 is nearest below
        // and chosen. If no button lies below, minBy throws.
        val top = composeRule.onNodeWithText(name).fetchSemanticsNode().positionInRoot.y
        val buttons = composeRule.onAllNodes(hasText(label) and hasClickAction())
        val below = buttons.fetchSemanticsNodes().withIndex().filter { it.value.positionInRoot.y > top }
        // The index comes from the full collection, so buttons[index] addresses the same node;
        // performScrollTo brings it on screen before the caller clicks.
        return buttons[below.minBy { it.value.positionInRoot.y }.index].performScrollTo()
    }

    /**
     * Reads the first emission of the organisation's user list and returns the user with that
     * username, or null when absent; the delete test waits on that null.
     */
    private fun user(organization: String, username: String) = runBlocking {
        graph.authRepository.observeUsersBySchoolId(organization).first().firstOrNull { it.username == username }
    }

    private fun settings() = runBlocking { store.settings.first() }

    @Test
    fun themeAndFontScaleChangeTheAppAtOnceAndTheLanguageIsStored() {
        openSettings()
        // A lambda, so each call measures the "Tampilan" heading anew; its width grows with the
        // font scale.
        val titleWidth = { composeRule.onNodeWithText("Tampilan").fetchSemanticsNode().size.width }
        entry("Tema: Ikuti sistem")
        inDialog("Gelap").performClick()
        waitForText("Tema: Gelap")
        assertEquals(AppThemeMode.DARK, settings().themeMode)

        // Measured after the theme change and before the font change, so only the font scale
        // differs between before and after.
        val before = titleWidth()
        entry("Ukuran font: Normal")
        inDialog("Sangat besar").performClick()
        waitForText("Ukuran font: Sangat besar")
        val after = titleWidth()
        // The message carries both widths if the heading did not widen.
        assertTrue("$before -> $after", after > before)

        // The entry's label is settings_change_language formatted with the Indonesian option,
        // matching the "id" tag that @After restores.
        entry(context.getString(R.string.settings_change_language, text(R.string.language_option_indonesian)))
        inDialog(text(R.string.language_option_english)).performClick()
        // The language is checked only in the store, by polling until the tag becomes "en".
        waitFor { settings().languageTag == "en" }
    }

    @Test
    fun theProfileShowsTheUserThePasswordChangesThenLogoutEverywhereAndLogout() {
        openSettings()
        // Scrolling fails if a text is missing, so these calls assert that the name, phone and
        // email are shown.
        listOf("Admin Satu", "0811", "admin@sekolah.id").forEach(::scrollTo)
        entry("Ganti password")
        field(text(R.string.settings_current_password), "admin123")
        field(text(R.string.auth_new_password), "sandi-baru")
        field(text(R.string.settings_new_password_repeat), "sandi-baru")
        inDialog(text(R.string.common_save)).performClick()
        // The password dialog has closed once its title string is gone.
        waitFor { !shown(text(R.string.settings_change_password_title)) }
        // Logging in through the repository with the new password proves it was saved on the
        // backend.
        assertTrue(runBlocking { graph.authRepository.login("admin1", "sandi-baru") }.success)

        entry("Logout semua perangkat")
        inDialog("Logout").performClick()
        // The sign-in screen is recognised by its username field label.
        waitForText(text(R.string.auth_username))

        // The test expects the running app to show settings again once the repository signs in,
        // with no input on screen.
        signIn(context, "admin1", "sandi-baru")
        waitForText("Profil & akun")
        entry("Logout")
        waitForText(text(R.string.auth_username))
    }

    @Test
    fun theOrganisationShowsTheActiveOneOpensItsAccountsAndSetsTheRefreshMode() {
        val organization = openSettings()
        // The organisation name set by newOrganization must be on the page.
        scrollTo("Sekolah Harapan")
        // The refresh mode starts as "Server"; choosing "Lokal" must relabel the entry.
        entry("Mode refresh: Server")
        inDialog("Lokal").performClick()
        waitForText("Mode refresh: Lokal")

        entry("Login akun organisasi")
        // The accounts dialog must list the organisation's id.
        waitFor { composeRule.onAllNodes(hasText(organization) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        inDialog(text(R.string.auth_close)).performClick()
        waitFor { !shown(organization) }
    }

    @Test
    fun notificationKindsChannelsAndQuietHoursAreSavedToTheServer() {
        val organization = openSettings()
        entry("Atur jenis, kanal, dan jam senyap")
        // Each switch is flipped once from its starting state; the expected value below has bills
        // off and email, WhatsApp and quiet hours on.
        listOf("Tagihan", "Email", "WhatsApp", "Jam senyap").forEach(::toggle)
        composeRule.onNode(hasScrollToNodeAction() and hasAnyAncestor(isDialog())).performScrollToNode(hasText("Mulai"))
        listOf("Mulai" to "22:30", "Selesai" to "05:00").forEach { (label, value) ->
            composeRule.onNode(hasText(label) and hasAnyAncestor(isDialog())).performTextClearance()
            field(label, value)
        }
        inDialog(text(R.string.common_save)).performClick()
        // Every other NotificationPreferences field must keep its default for the equality to
        // hold.
        val expected = NotificationPreferences(bills = false, email = true, whatsapp = true, quietHoursEnabled = true, quietHoursStart = "22:30", quietHoursEnd = "05:00")
        // Polls the backend through UserDirectoryClient until its stored notifications equal the
        // expected value; null settings count as not yet saved.
        waitFor { runBlocking { UserDirectoryClient(context).getUserSettings(organization) }.settings?.notifications == expected }
        assertEquals(expected, settings().notifications)
    }

    @Test
    fun aPinIsSetAskedForBeforeTheAppShowsAndClearedAndTheLoginHistoryListsTheSignIn() {
        openSettings()
        entry("Aktifkan PIN aplikasi")
        // A repeat that differs from the PIN must show the mismatch message and leave save
        // disabled.
        field("PIN (4-6 angka)", "1234")
        field("Ulangi PIN", "1243")
        waitForText("PIN tidak sama.")
        inDialog(text(R.string.common_save)).assertIsNotEnabled()
        // Clears the wrong repeat before typing the matching one, since input appends.
        composeRule.onNode(hasText("Ulangi PIN") and hasAnyAncestor(isDialog())).performTextClearance()
        field("Ulangi PIN", "1234")
        inDialog(text(R.string.common_save)).performClick()
        waitFor { settings().pinEnabled }

        // After logout, signing in through the screen must stop at the PIN prompt before the app
        // shows.
        entry("Logout")
        waitForText(text(R.string.auth_username))
        composeRule.onNodeWithText(text(R.string.auth_username)).performTextClearance()
        composeRule.onNodeWithText(text(R.string.auth_username)).performTextInput("admin1")
        composeRule.onNodeWithText(text(R.string.auth_password)).performTextInput("admin123")
        composeRule.onNode(hasText("Login") and hasClickAction()).performClick()
        waitForText("Masukkan PIN aplikasi")
        // A wrong PIN must show the error; the second attempt types into the same field again.
        composeRule.onNodeWithText("PIN").performTextInput("9999")
        composeRule.onNodeWithText("Buka").performClick()
        waitForText("PIN salah.")
        composeRule.onNodeWithText("PIN").performTextInput("1234")
        composeRule.onNodeWithText("Buka").performClick()

        waitForText("Profil & akun")
        entry("Riwayat login")
        // The login history must list the sign-in as "@admin1".
        waitForText("@admin1")
        inDialog(text(R.string.auth_close)).performClick()
        // With a PIN set, the entry carries the label "PIN aplikasi aktif" instead of the one that
        // enabled it.
        entry("PIN aplikasi aktif")
        inDialog("Matikan PIN").performClick()
        waitFor { !settings().pinEnabled }
    }

    @Test
    fun helpShowsFaqContactAndPrivacyOpensTheTutorialAndChecksForUpdates() {
        openSettings()
        // Each pair is an entry and a piece of the text its dialog must show, matched as a
        // substring.
        listOf("FAQ" to "Lupa kata sandi?", "Kontak admin" to "Hubungi penanggung jawab", "Kebijakan privasi" to "PIN aplikasi hanya").forEach { (entryLabel, content) ->
            entry(entryLabel)
            waitForText(content, substring = true)
            inDialog(text(R.string.auth_close)).performClick()
        }
        entry(text(R.string.tutorial_title))
        var opened: Intent? = null
        // Robolectric's shadow records activities started by the last launched activity; the
        // tutorial entry must have started TutorialWebViewActivity.
        scenarios.last().onActivity { opened = shadowOf(it).nextStartedActivity }
        // The !! fail the test if nothing was started or the intent has no component.
        assertEquals(TutorialWebViewActivity::class.java.name, opened!!.component!!.className)
        entry(text(R.string.settings_check_update))
        // Checking for updates must show the not_now offer again.
        waitForText(text(R.string.not_now))
    }

    @Test
    fun theStudentImportAndTheSyncSettingsOpenFromSettingsAndComeBackToIt() {
        openSettings()
        entry(text(R.string.settings_import_student_data))
        waitForText("Import Data Siswa")
        // Leaves the import screen through its navigation icon described as "Back".
        composeRule.onNodeWithContentDescription("Back").performClick()
        // Settings is back once the import title is gone and a scrollable list exists again.
        waitFor { !shown("Import Data Siswa") && composeRule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().isNotEmpty() }

        entry(text(R.string.user_access_label_sync_settings))
        inDialog("Sinkron Sekarang").performClick()
        // The sync result must read "Data dikirim: 0".
        waitForText("Data dikirim: 0")
        inDialog(text(R.string.auth_close)).performClick()
        waitFor { !shown("Sinkron Sekarang") }
        // Scrolling to the sync entry checks that the page shown is settings again.
        scrollTo(text(R.string.user_access_label_sync_settings))
    }

    @Test
    fun theSuperUserChangesAUsersRoleStatusAndAccessIssuesAResetTokenAndDeletesTheUser() {
        val organization = newOrganization(context)
        // Registers a second user directly before the app starts, so the organisation has a user
        // besides admin1.
        runBlocking { graph.authRepository.register("Siti Aminah", "siti", "siti123", organization, "kunci-1", "", "0812", "siti@sekolah.id", "Jl. Mawar 2") }
        openSettings(organization)
        entry(text(R.string.user_access_menu_desc))
        waitForText(text(R.string.user_access_summary_prefix), substring = true)
        cardButton("Siti Aminah", text(R.string.user_access_edit)).performClick()
        // The role picker is opened by the current role's label, read from the stored user, so the
        // test works whatever role register gave.
        inDialog(text(user(organization, "siti")!!.role.labelResId)).performClick()
        inDialog(text(R.string.role_guru)).performClick()
        // A teacher of a school opens the student tab by default.
        waitFor { composeRule.onAllNodes(hasText(text(R.string.role_guru)) and hasAnyAncestor(isDialog())).fetchSemanticsNodes().isNotEmpty() }
        // Checks the right that comes with the chosen role before anything else changes.
        dialogSwitch(text(R.string.user_access_label_student_tab)).performScrollTo().assertIsOn()
        inDialog(text(R.string.user_access_status_active)).performClick()
        // Reads the report switch's state before the click and negates it, giving the value
        // canViewReport must have after the click.
        val report = !dialogSwitch(text(R.string.user_access_label_report)).performScrollTo().fetchSemanticsNode().config[SemanticsProperties.ToggleableState].let { it == ToggleableState.On }
        dialogSwitch(text(R.string.user_access_label_report)).performClick()
        inDialog(text(R.string.common_save)).performClick()
        // Polls the repository until role, status and the report right all match; a missing user
        // counts as not yet saved.
        waitFor { user(organization, "siti")?.let { it.role == AppUserRole.GURU && it.status == "ACTIVE" && it.accessProfile.canViewReport == report } == true }

        cardButton("Siti Aminah", text(R.string.user_access_issue_reset_token)).performClick()
        // The issued token's message must name the user.
        waitForText("untuk siti", substring = true)
        cardButton("Siti Aminah", text(R.string.user_access_delete_user)).performClick()
        // Only a clickable node with the delete label inside the dialog that contains the delete
        // title matches, which is the confirmation.
        val confirm = hasText(text(R.string.user_access_btn_delete)) and hasAnyAncestor(isDialog() and hasAnyDescendant(hasText(text(R.string.user_access_delete_title))))
        composeRule.onNode(confirm and hasClickAction()).performClick()
        // The user is gone once the repository returns null for the username.
        waitFor { user(organization, "siti") == null }
    }
}
