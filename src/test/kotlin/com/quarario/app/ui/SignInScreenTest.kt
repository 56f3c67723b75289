/*
 * Drives the sign-in side of MainActivity under Robolectric: registering or logging into an
 * organisation from the accounts dialog, registering a user with a photo, resetting a password
 * with a token, and switching, logging out of, deleting and re-logoing saved organisations. Each
 * test starts the backend through StubBackend.ensureStarted, launches the activity with start,
 * dismisses the not_now offer and then acts on screen. It checks results in the finance and auth
 * repositories. Dialog input goes through inDialog, scrolled, type and tap, while the sign-in
 * screen's own fields go through signInScreenField and tapButton. The image picker is answered by
 * pickImage through Robolectric's shadow of the activity.
 */
package com.quarario.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.SchoolDirectoryClient
import com.quarario.app.data.SchoolRegistrationInput
import com.quarario.stub.StubBackend
import java.io.File
import java.util.UUID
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

/** The sign-in flow from an empty app: organisation accounts, the sign-in screen and the switcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SignInScreenTest {
    /**
     * An empty rule sets no content itself; it finds the Compose hierarchy of the activities
     * ActivityScenario launches.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * A getter: each access calls AppGraph.get.
     */
    private val graph get() = AppGraph.get(context)

    /**
     * Formats the string with the given arguments; with none it is the plain string.
     */
    private fun text(resId: Int, vararg args: Any) = context.getString(resId, *args)

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    private fun shown(text: String, substring: Boolean = false) =
        composeRule.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Exact match only, unlike shown's optional substring.
     */
    private fun waitForText(text: String) = waitFor { shown(text) }

    /** Starts the app and closes the stand-in's update offer that every start shows. */
    private fun start(): ActivityScenario<MainActivity> {
        // The backend is started before launch, so the app finds it on its first requests.
        StubBackend.ensureStarted()
        // The scenario is returned because pickImage needs the activity it answers.
        val scenario = launchMainActivity(context).also { scenarios += it }
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        return scenario
    }

    /** A field or button of the dialog on top, where the sign-in screen under it has the same label. */
    private fun inDialog(label: String, click: Boolean = false): SemanticsNodeInteraction {
        val matcher = hasText(label) and hasAnyAncestor(isDialog())
        // With click set the node also needs a click action, which tap uses; type matches any node
        // with the label, such as a text field.
        return composeRule.onNode(if (click) matcher and hasClickAction() else matcher)
    }

    /** Scrolls the dialog's content to the node first where that content scrolls. */
    private fun SemanticsNodeInteraction.scrolled() =
        if (fetchSemanticsNode().let { node -> generateSequence(node.parent) { it.parent }.any { SemanticsActions.ScrollBy in it.config } }) performScrollTo() else this

    private fun type(label: String, value: String) = inDialog(label).scrolled().performTextInput(value)

    private fun tap(label: String) = inDialog(label, click = true).scrolled().performClick()

    private fun signInScreenField(label: String, value: String) {
        // Clears before typing, since input appends; each call finds the node anew.
        composeRule.onNodeWithText(label).performTextClearance()
        composeRule.onNodeWithText(label).performTextInput(value)
    }

    /**
     * Any clickable node with the label, scrolled into view first; onNode fails if several match.
     */
    private fun tapButton(label: String) = composeRule.onNode(hasText(label) and hasClickAction()).performScrollTo().performClick()

    /** An entry of a card's menu, or of the confirmation that follows it (neither scrolls). */
    private fun tapEntry(label: String) {
        // Waits for idle so the menu or confirmation opened by the previous tap is composed before
        // matching.
        composeRule.waitForIdle()
        composeRule.onNode(hasText(label) and hasClickAction()).performClick()
    }

    /** Answers the image picker the app opened with a small PNG that the test wrote. */
    private fun pickImage(scenario: ActivityScenario<MainActivity>) {
        val file = File(context.cacheDir, "picked-${UUID.randomUUID()}.png")
        // A 64 by 48 bitmap filled with one opaque colour, written as PNG to the cache directory
        // under a random name so no two calls share a file.
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF2E7D32.toInt()) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Waits for idle so the app's launch of the picker has been recorded by the shadow.
        composeRule.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun statusText(prefix: String): String {
        waitFor { shown(prefix, substring = true) }
        // Returns all text parts of the first node containing the prefix, joined with ", " as
        // joinToString does by default.
        return composeRule.onNode(hasText(prefix, substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].joinToString { it.text }
    }

    @Test
    fun aNewOrganisationAndItsSuperUserAreRegisteredFromTheDialogThenTheSuperUserSignsIn() {
        // A random id, so the organisation cannot collide with ones saved by earlier tests on this
        // device.
        val id = "org-" + UUID.randomUUID().toString().take(8)
        start()
        composeRule.onNodeWithText(text(R.string.auth_school_account)).performClick()
        tap(text(R.string.home_school_accounts_add_button))
        tap(text(R.string.school_form_open_register))

        // The checks run in the form's order: with nothing typed, the organisation's name is first.
        tap(text(R.string.school_form_register_account))
        waitForText(text(R.string.school_form_error_name_required, "Sekolah"))

        // Every field of the form is filled; each type scrolls the dialog first where its content
        // scrolls.
        type(text(R.string.school_form_label_name, "Sekolah"), "SD Cahaya")
        type(text(R.string.school_form_label_address, "Sekolah"), "Jl. Cahaya 5")
        type(text(R.string.school_account_id_label), id)
        type(text(R.string.auth_school_key_id), "kunci-9")
        type(text(R.string.auth_full_name), "Bu Ani")
        type(text(R.string.auth_username), "ani1")
        type(text(R.string.auth_password), "ani12345")
        type(text(R.string.auth_phone), "0813")
        type(text(R.string.auth_email), "ani@cahaya.id")
        type(text(R.string.auth_address), "Jl. Cahaya 5")
        tap(text(R.string.school_form_register_account))

        // The account dialog closes once its organisation is the active one; the switcher lists it.
        waitFor { shown(id) && !shown(text(R.string.school_form_register_account)) }
        // The switcher marks the new organisation with the active badge.
        inDialog(text(R.string.home_school_accounts_active_badge)).assertExists()
        tap(text(R.string.auth_close))

        // Back on the sign-in screen under the closed dialog, each field is cleared before typing.
        signInScreenField(text(R.string.auth_username), "ani1")
        signInScreenField(text(R.string.auth_password), "ani12345")
        tapButton("Login")
        // Signing in must reach the shell, shown by the tab_staff label.
        waitForText(text(R.string.tab_staff))
        // The active account's name must be the one typed in the form.
        assertEquals("SD Cahaya", runBlocking { graph.financeRepository.observeSchoolAccount().first().schoolName })
    }

    @Test
    fun anOrganisationIsLoggedIntoWithItsKeyAndAWrongKeyShowsTheServersMessage() {
        val id = "org-" + UUID.randomUUID().toString().take(8)
        StubBackend.ensureStarted()
        // Registered by another device: the stand-in knows it, this one does not.
        val input = SchoolRegistrationInput("SMP Pelita", "", "Jl. Pelita 2", "", "", "", id, "kunci-2")
        // Registers through SchoolDirectoryClient directly, which leaves this device's accounts
        // untouched; the !! fails the test if the call returns null.
        assertTrue(runBlocking { SchoolDirectoryClient(context).registerOrganization(input)!!.success })
        start()
        composeRule.onNodeWithText(text(R.string.auth_school_account)).performClick()
        tap(text(R.string.home_school_accounts_add_button))

        type(text(R.string.school_account_id_label), id)
        type(text(R.string.auth_school_key_id), "kunci-salah")
        tap(text(R.string.home_school_accounts_login_button))
        // The message comes from the server's reply and is matched exactly.
        waitForText("Key ID organisasi salah.")

        // Clears the wrong key, since typing appends.
        inDialog(text(R.string.auth_school_key_id)).performTextClearance()
        type(text(R.string.auth_school_key_id), "kunci-2")
        tap(text(R.string.home_school_accounts_login_button))
        // Success closes the login form and shows the organisation's name.
        waitFor { !shown(text(R.string.home_school_accounts_login_button)) && shown("SMP Pelita") }
        assertEquals(id, runBlocking { graph.financeRepository.observeSchoolAccount().first().schoolId })
    }

    @Test
    fun aUserRegistersWithAPhotoIsRefusedAWrongPasswordThenSignsIn() {
        val organization = newOrganization(context)
        // Signs out so the app starts on the sign-in screen.
        signOut(context)
        val scenario = start()
        tapButton("Register")
        signInScreenField(text(R.string.auth_full_name), "Siti Aminah")
        signInScreenField(text(R.string.auth_username), "siti")
        signInScreenField(text(R.string.auth_password), "siti123")
        // "kunci-1" is the key newOrganization registered the organisation with.
        signInScreenField(text(R.string.auth_organization_key), "kunci-1")
        signInScreenField(text(R.string.auth_phone), "0812")
        signInScreenField(text(R.string.auth_email), "siti@sekolah.id")
        signInScreenField(text(R.string.auth_address), "Jl. Mawar 2")
        tapButton(text(R.string.auth_pick_photo))
        pickImage(scenario)
        // The photo is encoded off the main thread; nothing on the form shows when it is done.
        repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        // Then waits until the processing label is gone before registering.
        waitFor { !shown(text(R.string.auth_photo_processing)) }
        tapButton("Register")
        waitForText(text(R.string.auth_msg_register_success))
        // first with a predicate suspends until the user list contains "siti", so the check waits
        // for the write to land.
        val siti = runBlocking { graph.authRepository.observeUsersBySchoolId(organization).first { users -> users.any { it.username == "siti" } } }
        assertTrue(siti.single { it.username == "siti" }.photoBase64.isNotBlank())

        tapButton("Login")
        // Only the password is typed; the username already on the form is reused.
        signInScreenField(text(R.string.auth_password), "bukan-sandi")
        tapButton("Login")
        // Either the app's string or the server's message counts as a refusal.
        waitFor { shown(text(R.string.auth_msg_wrong_password)) || shown("Kata sandi salah.") }

        signInScreenField(text(R.string.auth_password), "siti123")
        tapButton("Login")
        // A new user waits for a role: the shell opens on the home tab only.
        waitForText(text(R.string.tab_home))
    }

    @Test
    fun aForgottenPasswordIsResetWithTheTokenTheServerSends() {
        newOrganization(context)
        signOut(context)
        start()
        composeRule.onNodeWithText("Forgot password?").performClick()
        type(text(R.string.auth_username), "admin1")
        type(text(R.string.auth_email), "admin@sekolah.id")
        // Requests a token for admin1 with the email newOrganization stored.
        tap("Send token")
        // Cuts the token from the status text: the part after "Token: " up to the next space.
        // Example: "Token: ab12 (valid)" gives "ab12".
        val token = statusText("Token: ").substringAfter("Token: ").substringBefore(" ").trim()

        type("Token", token)
        type(text(R.string.auth_new_password), "sandi-baru")
        tap("Reset")
        waitForText("Kata sandi berhasil diubah.")
        // Cancel closes the dialog, so the new password is then entered on the sign-in screen.
        tap("Cancel")

        signInScreenField(text(R.string.auth_username), "admin1")
        signInScreenField(text(R.string.auth_password), "sandi-baru")
        tapButton("Login")
        waitForText(text(R.string.tab_staff))
    }

    @Test
    fun savedOrganisationsAreSwitchedLoggedOutOfDeletedAndGivenALogo() {
        val first = newOrganization(context)
        // Both organisations have admin1; the second, created last, is the active one.
        val second = newOrganization(context)
        // Signs in before launch so the shell opens and settings can be reached.
        signIn(context, "admin1", "admin123")
        val scenario = start()
        composeRule.onNode(hasContentDescription(text(R.string.settings_page_title))).performClick()
        composeRule.settingsEntry("Login akun organisasi").performClick()
        waitForText(second)
        fun accounts() = runBlocking { graph.financeRepository.observeSchoolAccounts().first() }
        // Clicks the more-menu button at the account's index in the stored list, assuming the list
        // order matches the screen; an absent id gives index -1 and fails.
        fun openMenuOf(id: String) = composeRule.onAllNodes(hasContentDescription(text(R.string.home_school_accounts_more_menu)))[accounts().indexOfFirst { it.schoolId == id }].performClick()

        // The signed-in super user may change the active organisation's logo.
        openMenuOf(second)
        tapEntry(text(R.string.home_school_accounts_change_logo_button))
        pickImage(scenario)
        // Polls until the stored logo of the active organisation is non-blank.
        waitFor { accounts().single { it.schoolId == second }.logoBase64.isNotBlank() }

        // Clicking the first organisation's id makes it the active one.
        composeRule.onNodeWithText(first).performClick()
        waitFor { runBlocking { graph.financeRepository.observeSchoolAccount().first().schoolId } == first }

        openMenuOf(first)
        tapEntry(text(R.string.home_school_accounts_logout_button))
        // The same label twice: first the menu entry, then the confirmation's button.
        tapEntry(text(R.string.home_school_accounts_logout_button))
        // After logout no organisation is active, so the active account's id is blank.
        waitFor { runBlocking { graph.financeRepository.observeSchoolAccount().first().schoolId }.isBlank() }

        openMenuOf(second)
        tapEntry(text(R.string.home_school_accounts_delete_button))
        // Again the menu entry, then the confirmation.
        tapEntry(text(R.string.home_school_accounts_delete_button))
        // The device keeps the accounts earlier tests saved; only the deleted one leaves the list.
        waitFor { !shown(second) && accounts().none { it.schoolId == second } }
        // The first organisation, only logged out of, stays saved.
        assertTrue(accounts().any { it.schoolId == first })
    }
}
