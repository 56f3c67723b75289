package com.quarario.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.printToString
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.TeachingScheduleDatabase
import com.quarario.app.data.TeachingScheduleDraft
import com.quarario.app.data.TeachingScheduleRepository
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// Default screen size: a size qualifier would freeze dialogs with text fields (robolectric#8460),
// so the lists are scrolled to each node.
@RunWith(RobolectricTestRunner::class)
class TeachingScheduleScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private var scenario: ActivityScenario<MainActivity>? = null
    private lateinit var organization: String

    @After
    fun close() { scenario?.close() }

    private fun waitFor(condition: () -> Boolean) = try {
        composeRule.waitUntil(15_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    } catch (e: Throwable) {
        val roots = composeRule.onAllNodes(isRoot())
        throw AssertionError(roots.fetchSemanticsNodes().indices.joinToString("\n") { roots[it].printToString() }, e)
    }

    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // The screen's list comes first; the form dialog's list, when open, last.
    private fun list() = composeRule.onAllNodes(hasScrollToNodeAction())[0]

    private fun formList() = composeRule.onAllNodes(hasScrollToNodeAction()).onLast()

    /** Whether the screen's list holds a row with [text], scrolling to it. */
    private fun shown(text: String): Boolean {
        composeRule.waitForIdle()
        return runCatching { list().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    // Messages stand near the top of the screen's list, also while a dialog is open over it.
    private fun message(text: String) = waitFor { runCatching { list().performScrollToIndex(0).performScrollToNode(hasText(text)) }.isSuccess }

    // A filter chip of the list's rows, scrolled into view down the list and along its row.
    private fun chip(label: String): SemanticsNodeInteraction {
        val matcher = hasText(label) and hasClickAction() and hasAnyAncestor(hasScrollToNodeAction())
        list().performScrollToNode(matcher)
        return composeRule.onNode(matcher).performScrollTo()
    }

    private fun popupItem(label: String) = composeRule.onNode(hasText(label) and hasAnyAncestor(isPopup()))

    private fun formField(label: String): SemanticsNodeInteraction {
        val matcher = hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsActions.SetText)
        formList().performScrollToNode(matcher)
        return composeRule.onNode(matcher)
    }

    private fun repository() = AppGraph.get(context).teachingScheduleRepository

    private fun draft(subject: String, className: String, day: Int = 1, teacher: String = "admin1", name: String = "Admin Satu") =
        TeachingScheduleDraft(teacherUsername = teacher, teacherName = name, dayOfWeek = day, subjectName = subject, className = className)

    /** The home card opens the schedule for a new organisation's super user, with [drafts] stored. */
    private fun openSchedule(vararg drafts: TeachingScheduleDraft) {
        organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        runBlocking { drafts.forEach { repository().save(organization, it) } }
        scenario = launchMainActivity(context)
        waitForText(context.getString(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(context.getString(R.string.not_now)).performClick()
        waitForText(context.getString(R.string.home_quick_nav_title))
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Jadwal Mengajar Hari Ini"))
        composeRule.onNodeWithText("Jadwal Mengajar Hari Ini").performClick()
        waitForText("Per Guru")
    }

    private fun stored() = runBlocking { repository().observeBySchool(organization).first() }

    @Test
    fun theScheduleIsViewedByTeacherOrClassAndFilteredByDay() {
        openSchedule(draft("Matematika", "7A"), draft("Fisika", "7B", day = 2), draft("IPA", "7B", day = 2, teacher = "guru2", name = "Bu Siti"))
        assertTrue(shown("Matematika") && shown("Fisika") && shown("IPA"))

        chip("Bu Siti").performClick()
        assertTrue(shown("IPA"))
        assertFalse(shown("Matematika") || shown("Fisika"))

        chip("Semua guru").performClick()
        chip("Selasa").performClick()
        assertTrue(shown("Fisika") && shown("IPA"))
        assertFalse(shown("Matematika"))

        // The class view starts again from every day.
        chip("Per Kelas").performClick()
        chip("7A").performClick()
        assertTrue(shown("Matematika"))
        assertFalse(shown("Fisika") || shown("IPA"))
    }

    @Test
    fun anEntryIsAddedByHandRefusedWhenItEndsBeforeItStartsAndEdited() {
        openSchedule()
        composeRule.onNodeWithContentDescription("Tambah jadwal").performClick()
        composeRule.onNode(hasText("Guru/User") and hasText("Admin Satu")).assertExists()
        composeRule.onNodeWithContentDescription("Pilih Hari").performClick()
        popupItem("Rabu").performClick()
        formField("Jam ke (awal)").performTextReplacement("2")
        formField("Jam ke (akhir)").performTextReplacement("3")
        formField("Mulai").performTextReplacement("08:00")
        formField("Selesai").performTextReplacement("07:30")
        formField("Mata Pelajaran").performTextReplacement("Biologi")
        formField("Kelas").performTextReplacement("8A")
        formField("Tahun Ajaran").performTextReplacement("2025/2026")
        formField("Semester").performTextReplacement("Ganjil")
        composeRule.onNodeWithText("Simpan").performClick()
        // Refused: the list shows why, and the form stays open with what was typed.
        message("Waktu selesai harus setelah waktu mulai.")
        assertTrue(stored().isEmpty())
        formField("Selesai").performTextReplacement("09:20")
        composeRule.onNodeWithText("Simpan").performClick()
        waitFor { composeRule.onAllNodesWithText("Tambah Jadwal").fetchSemanticsNodes().isEmpty() }
        message("Jadwal berhasil disimpan.")
        assertTrue(shown("08:00-09:20 • Biologi") && shown("Kelas 8A • Jam ke 2-3") && shown("2025/2026 Ganjil"))
        assertEquals(listOf(3, "admin1", "Admin Satu", "MANUAL"), stored().single().let { listOf(it.dayOfWeek, it.teacherUsername, it.teacherName, it.source) })

        composeRule.onNodeWithContentDescription("Aksi jadwal").performClick()
        popupItem("Edit").performClick()
        formField("Kelas").performTextReplacement("8B")
        composeRule.onNodeWithText("Simpan").performClick()
        waitFor { stored().singleOrNull()?.className == "8B" }
        assertTrue(shown("Kelas 8B • Jam ke 2-3"))
        assertEquals("MANUAL_EDIT", stored().single().source)
    }
}
