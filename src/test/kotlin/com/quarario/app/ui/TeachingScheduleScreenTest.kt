/*
 * Drives the app's teaching schedule screen end to end under Robolectric. Each test creates a new
 * organisation, signs in its super user, stores schedule drafts through the repository, launches
 * the main activity and walks from home to the schedule. Results are checked two ways: through the
 * semantics tree, by scrolling lists to matching nodes, and through the repository, by reading the
 * first emission of the organisation's stored entries. The helpers share the scenario and
 * organisation that openSchedule sets, so every test calls it first, and the activity is closed
 * after each test.
 */
package com.quarario.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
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
    /**
     * The rule is empty because openSchedule launches the activity itself, after the data is
     * seeded.
     */
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Null until openSchedule launches the activity, in which case close skips it. The import test
     * uses it to answer the document request the screen starts.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Set by openSchedule from newOrganization. The saves, stored() and the repository reads are
     * all scoped to it.
     */
    private lateinit var organization: String

    @After
    fun close() { scenario?.close() }

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    /**
     * Matches by substring, so a label counts as shown even when it is part of a longer text.
     */
    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    // The screen's list comes first; the form dialog's list, when open, last.
    private fun list() = composeRule.onAllNodes(hasScrollToNodeAction())[0]

    /**
     * With no dialog open there is only one scrollable list, so this returns the screen's list.
     */
    private fun formList() = composeRule.onAllNodes(hasScrollToNodeAction()).onLast()

    /** Whether the screen's list holds a row with [text], scrolling to it. */
    private fun shown(text: String): Boolean {
        // Lets the last click's recompositions settle, so the list holds the current filter's rows
        // before it is searched.
        composeRule.waitForIdle()
        // A failed scroll means no row matches. runCatching turns that into false instead of
        // failing the test, which lets assertFalse check that rows are hidden.
        return runCatching { list().performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    // Messages stand near the top of the screen's list, also while a dialog is open over it.
    private fun message(text: String) = waitFor { runCatching { list().performScrollToIndex(0).performScrollToNode(hasText(text)) }.isSuccess }

    // A filter chip of the list's rows, scrolled into view down the list and along its row.
    private fun chip(label: String): SemanticsNodeInteraction {
        // The chip must be clickable and sit inside a scrollable container. The outer list brings
        // its row on screen, then performScrollTo moves the chip itself into view.
        val matcher = hasText(label) and hasClickAction() and hasAnyAncestor(hasScrollToNodeAction())
        list().performScrollToNode(matcher)
        return composeRule.onNode(matcher).performScrollTo()
    }

    // Opens the menu of the one card shown, by its action: at the list's foot the add button
    // stands over the card's menu button.
    private fun openCardActions() {
        // onNodeWithContentDescription fails when more than one node matches, so this only works
        // while exactly one card is shown. The delete test arranges that by filtering to one day.
        list().performScrollToNode(hasContentDescription("Aksi jadwal"))
        composeRule.onNodeWithContentDescription("Aksi jadwal").performSemanticsAction(SemanticsActions.OnClick)
    }

    // A menu item, clicked by its action: a menu opened near the screen's edge may lie partly
    // outside the window, where no touch reaches it.
    private fun popupItem(label: String) = composeRule.onNode(hasText(label) and hasAnyAncestor(isPopup())).performSemanticsAction(SemanticsActions.OnClick)

    private fun formField(label: String): SemanticsNodeInteraction {
        // The SetText action tells text fields apart from plain labels. The search runs in the
        // last list, so it reaches the open form dialog.
        val matcher = hasText(label) and SemanticsMatcher.keyIsDefined(SemanticsActions.SetText)
        formList().performScrollToNode(matcher)
        return composeRule.onNode(matcher)
    }

    private fun repository() = AppGraph.get(context).teachingScheduleRepository

    /**
     * Drafts default to day 1 with the signed-in super user as teacher, so only the cases that
     * need another day or teacher pass one.
     */
    private fun draft(subject: String, className: String, day: Int = 1, teacher: String = "admin1", name: String = "Admin Satu") =
        TeachingScheduleDraft(teacherUsername = teacher, teacherName = name, dayOfWeek = day, subjectName = subject, className = className)

    /** The home card opens the schedule for a new organisation's super user, with [drafts] stored. */
    private fun openSchedule(vararg drafts: TeachingScheduleDraft) {
        organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // Saved before the activity starts, so the screen's first load already holds them.
        runBlocking { drafts.forEach { repository().save(organization, it) } }
        scenario = launchMainActivity(context)
        // The not-now prompt is awaited, given a second and idled before it is dismissed. Home is
        // then awaited before scrolling to the schedule card.
        waitForText(context.getString(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(context.getString(R.string.not_now)).performClick()
        waitForText(context.getString(R.string.home_quick_nav_title))
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Jadwal Mengajar Hari Ini"))
        composeRule.onNodeWithText("Jadwal Mengajar Hari Ini").performClick()
        // The Per Guru chip shows that the schedule screen is open.
        waitForText("Per Guru")
    }

    /**
     * Takes only the first emission, a snapshot of the store at that moment.
     */
    private fun stored() = runBlocking { repository().observeBySchool(organization).first() }

    @Test
    fun theScheduleIsViewedByTeacherOrClassAndFilteredByDay() {
        // The signed-in user has Matematika on day 1 and Fisika on day 2, and another teacher has
        // IPA on day 2.
        openSchedule(draft("Matematika", "7A"), draft("Fisika", "7B", day = 2), draft("IPA", "7B", day = 2, teacher = "guru2", name = "Bu Siti"))
        assertTrue(shown("Matematika") && shown("Fisika") && shown("IPA"))

        chip("Bu Siti").performClick()
        assertTrue(shown("IPA"))
        // Filtering to the other teacher leaves only IPA.
        assertFalse(shown("Matematika") || shown("Fisika"))

        chip("Semua guru").performClick()
        // Resetting the teacher filter first leaves the day as the only filter, and Selasa keeps
        // the two entries stored with day 2.
        chip("Selasa").performClick()
        assertTrue(shown("Fisika") && shown("IPA"))
        assertFalse(shown("Matematika"))

        // The class view starts again from every day.
        chip("Per Kelas").performClick()
        // Class 7A holds only Matematika, so both 7B entries drop out.
        chip("7A").performClick()
        assertTrue(shown("Matematika"))
        assertFalse(shown("Fisika") || shown("IPA"))
    }

    @Test
    fun anEntryIsAddedByHandRefusedWhenItEndsBeforeItStartsAndEdited() {
        openSchedule()
        composeRule.onNodeWithContentDescription("Tambah jadwal").performClick()
        // The teacher field starts filled with the signed-in user's name.
        composeRule.onNode(hasText("Guru/User") and hasText("Admin Satu")).assertExists()
        composeRule.onNodeWithContentDescription("Pilih Hari").performClick()
        popupItem("Rabu")
        formField("Jam ke (awal)").performTextReplacement("2")
        formField("Jam ke (akhir)").performTextReplacement("3")
        formField("Mulai").performTextReplacement("08:00")
        // An end of 07:30 before a start of 08:00 is the case the save must refuse.
        formField("Selesai").performTextReplacement("07:30")
        formField("Mata Pelajaran").performTextReplacement("Biologi")
        formField("Kelas").performTextReplacement("8A")
        formField("Tahun Ajaran").performTextReplacement("2025/2026")
        formField("Semester").performTextReplacement("Ganjil")
        composeRule.onNodeWithText("Simpan").performClick()
        // Refused: the list shows why, and the form stays open with what was typed.
        message("Waktu selesai harus setelah waktu mulai.")
        // A refused save writes nothing to the repository.
        assertTrue(stored().isEmpty())
        formField("Selesai").performTextReplacement("09:20")
        composeRule.onNodeWithText("Simpan").performClick()
        // The form's title leaving the tree shows the dialog closed after the valid save.
        waitFor { composeRule.onAllNodesWithText("Tambah Jadwal").fetchSemanticsNodes().isEmpty() }
        message("Jadwal berhasil disimpan.")
        assertTrue(shown("08:00-09:20 • Biologi") && shown("Kelas 8A • Jam ke 2-3") && shown("2025/2026 Ganjil"))
        // The day picked as Rabu is stored as 3. The teacher is the signed-in user, and the source
        // marks an entry made by hand.
        assertEquals(listOf(3, "admin1", "Admin Satu", "MANUAL"), stored().single().let { listOf(it.dayOfWeek, it.teacherUsername, it.teacherName, it.source) })

        openCardActions()
        popupItem("Edit")
        formField("Kelas").performTextReplacement("8B")
        composeRule.onNodeWithText("Simpan").performClick()
        // Polls the store until the single entry carries the new class.
        waitFor { stored().singleOrNull()?.className == "8B" }
        assertTrue(shown("Kelas 8B • Jam ke 2-3"))
        // Editing turns the source from MANUAL into MANUAL_EDIT.
        assertEquals("MANUAL_EDIT", stored().single().source)
    }

    @Test
    fun oneEntryIsDeletedAndTheShownOnesTogetherAfterConfirming() {
        // Four entries on days 1 to 4, two for each class.
        openSchedule(draft("Matematika", "7A"), draft("IPA", "7A", day = 2), draft("IPS", "7B", day = 3), draft("PKN", "7B", day = 4))
        chip("Per Kelas").performClick()
        // Rabu leaves one card, IPS on day 3, so openCardActions finds a single menu button.
        chip("Rabu").performClick()
        openCardActions()
        popupItem("Hapus")
        confirm("Hapus jadwal?")
        message("Jadwal dihapus.")
        // Only IPS is gone, and the other three remain, compared sorted.
        assertEquals(listOf("IPA", "Matematika", "PKN"), stored().map { it.subjectName }.sorted())

        chip("Semua hari").performClick()
        // With every day shown again, class 7A shows IPA and Matematika, which the bulk delete
        // then removes together.
        chip("7A").performClick()
        composeRule.onNodeWithContentDescription("Kelola jadwal").performClick()
        popupItem("Hapus jadwal yang tampil")
        // The confirmation states the number of shown entries, 2 here.
        confirm("2 jadwal yang tampil akan dihapus.")
        message("2 jadwal yang tampil berhasil dihapus.")
        assertEquals(listOf("PKN"), stored().map { it.subjectName })
    }

    @Test
    fun aScheduleFileIsImportedWithTheAcademicYearAndSemesterAsked() {
        openSchedule()
        composeRule.onNodeWithContentDescription("Impor jadwal").performClick()
        // What the document picker would return: a schedule file this test wrote.
        val file = File(context.cacheDir, "jadwal.xml").apply { writeText(ASC_XML) }
        scenario!!.onActivity {
            // The import click started an activity for a result. The shadow hands that request
            // back and answers it with the test's file URI.
            val request = shadowOf(it).nextStartedActivityForResult
            shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        waitForText("Impor Jadwal")
        composeRule.onNode(hasText("Tahun Ajaran") and SemanticsMatcher.keyIsDefined(SemanticsActions.SetText)).performTextReplacement("2025/2026")
        // Genap is matched only inside the dialog, so the same text elsewhere on the screen is not
        // clicked.
        composeRule.onNode(hasText("Genap") and hasAnyAncestor(isDialog())).performClick()
        composeRule.onNode(hasText("Impor") and hasClickAction()).performClick()
        message("2 jadwal berhasil diimpor.")
        // The summary counts one lesson whose teacher matched no user and none skipped.
        assertTrue(shown("XML • tanpa guru terpetakan: 1 • dilewati: 0") && shown("2025/2026 Genap"))
        // The lesson with the organisation's user is stored under its username and the other under
        // an empty one. Both take the year and semester entered in the dialog.
        assertEquals(setOf(listOf("admin1", "2025/2026", "Genap"), listOf("", "2025/2026", "Genap")), stored().map { listOf(it.teacherUsername, it.academicYear, it.semester) }.toSet())
    }

    @Test
    fun refreshBringsWhatAnotherDeviceSaved() {
        openSchedule()
        // A second repository over its own in-memory database, separate from the app's, stands for
        // the other device.
        val otherDevice = TeachingScheduleRepository(context, Room.inMemoryDatabaseBuilder(context, TeachingScheduleDatabase::class.java).build().teachingScheduleDao())
        runBlocking { otherDevice.save(organization, draft("Fiqih", "9A")) }
        // The entry is not on screen yet, so only the refresh can bring it.
        assertFalse(shown("Fiqih"))
        composeRule.onNodeWithContentDescription("Muat ulang dari server").performClick()
        // Polls until the refreshed list shows the entry.
        waitFor { shown("Fiqih") }
    }

    private fun confirm(text: String) {
        waitForText(text)
        // Limited to the dialog, so the card menu's Hapus item is not matched.
        composeRule.onNode(hasText("Hapus") and hasClickAction() and hasAnyAncestor(isDialog())).performClick()
    }

    /**
     * Written to the cache directory by the import test. The expected summary and stored rows
     * follow from its two lessons of one subject and class.
     */
    private companion object {
        // Admin Satu is the organisation's user; Tamu matches no user.
        const val ASC_XML = """<timetable>
            <periods><period period="1" starttime="7:00" endtime="7:40"/></periods>
            <subjects><subject id="S1" name="Sejarah"/></subjects>
            <teachers><teacher id="T1" name="Admin Satu" short="AS"/><teacher id="T2" name="Tamu" short="TM"/></teachers>
            <classes><class id="C1" name="8A"/></classes>
            <lessons><lesson id="L1" subjectid="S1" classids="C1" teacherids="T1"/><lesson id="L2" subjectid="S1" classids="C1" teacherids="T2"/></lessons>
            <cards><card lessonid="L1" period="1" days="10000"/><card lessonid="L2" period="1" days="01000"/></cards>
        </timetable>"""
    }
}
