package com.quarario.app.ui

import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.work.Configuration
import androidx.work.WorkManager
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.SchoolRegistrationInput
import com.quarario.app.data.UserAccessProfile
import com.quarario.stub.StubBackend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf

/**
 * A new organisation at the stand-in, made the device's active one through the app's own
 * repositories, with its super user "admin1" (password "admin123", phone "0811"), in the given mode
 * ("EDUCATION" or "BUSINESS"). Returns its id.
 */
internal fun newOrganization(context: Context, organizationMode: String = "EDUCATION"): String = runBlocking {
    StubBackend.ensureStarted()
    initWorkManager(context)
    val id = "org-" + UUID.randomUUID().toString().take(8)
    val graph = AppGraph.get(context)
    val input = SchoolRegistrationInput("Sekolah Harapan", "123", "Jl. Merdeka 1", "0811", "tu@sekolah.id", "Pak Budi", id, "kunci-1", organizationMode)
    check(graph.financeRepository.registerOrganizationAccount(input).success)
    check(graph.authRepository.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", id, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1").success)
    id
}

/** The bottom bar's tab with [label]: the home screen's quick-navigation cards repeat the labels. */
internal fun ComposeTestRule.bottomTab(label: String) = onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))

/**
 * The settings list's entry with [label], scrolled into view: the list composes only the sections
 * that show, and a section may be taller than the screen.
 */
internal fun ComposeTestRule.settingsEntry(label: String): SemanticsNodeInteraction {
    onNode(hasScrollToNodeAction()).performScrollToNode(hasText(label))
    return onNode(hasText(label) and hasClickAction()).performScrollTo()
}

/**
 * A teacher of [organization] named [name], signed up and made active with a teacher's default
 * rights by admin1, who is signed in afterwards.
 */
internal fun addTeacher(context: Context, organization: String, name: String, username: String = name.lowercase()) = runBlocking {
    val auth = AppGraph.get(context).authRepository
    auth.register(name, username, "${username}123", organization, "kunci-1", "", "0812", "$username@sekolah.id", "Jl. Mawar 2")
    signIn(context, "admin1", "admin123")
    check(auth.updateUserAccessProfile(organization, username, "admin1", AppUserRole.SUPER_USER, AppUserRole.GURU, "ACTIVE", UserAccessProfile.defaultForRole(AppUserRole.GURU)).success)
}

internal fun signIn(context: Context, username: String, password: String) = runBlocking {
    check(AppGraph.get(context).authRepository.login(username, password).success)
}

/** Signs out, which also drops the last user that a school without a session of its own falls back to. */
internal fun signOut(context: Context) = runBlocking { AppGraph.get(context).authRepository.logout() }

/**
 * WorkManager as the app's start-up initialises it on a device: MainActivity and the app's graph
 * schedule workers.
 */
internal fun initWorkManager(context: Context) {
    if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
}

/** Starts MainActivity as the launcher would, or with [action] as its intent's action. */
internal fun launchMainActivity(context: Context, action: String? = null): ActivityScenario<MainActivity> {
    initWorkManager(context)
    val intent = Intent(context, MainActivity::class.java).setAction(action ?: Intent.ACTION_MAIN)
    return ActivityScenario.launch(intent)
}

/**
 * Waits up to [timeoutMillis] for [condition], running the main looper and applying state written
 * outside Compose as Compose's snapshot manager does on a device (after an earlier Compose test of
 * this JVM that manager may never run again). On timeout it fails with [note] and the screen's
 * semantics trees.
 */
internal fun ComposeTestRule.waitShowingScreen(timeoutMillis: Long = 15_000, note: () -> String = { "" }, condition: () -> Boolean) = try {
    waitUntil(timeoutMillis) { shadowOf(Looper.getMainLooper()).idle(); Snapshot.sendApplyNotifications(); condition() }
} catch (e: Throwable) {
    val roots = onAllNodes(isRoot())
    throw AssertionError(note() + roots.fetchSemanticsNodes().indices.joinToString("\n") { roots[it].printToString() }, e)
}
