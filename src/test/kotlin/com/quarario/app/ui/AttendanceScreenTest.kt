/*
 * Drives the class attendance screen end to end through MainActivity under Robolectric. It checks
 * both what the screen shows and what the attendance repository stored. Each test builds a fresh
 * organisation, signs in as admin1, seeds students in class 7A and opens the screen through
 * openAttendance. The helpers first scroll the screen's first lazy list to a node, because items
 * outside the viewport are not composed, and only then act on it. waitFor advances the main
 * looper's clock while it polls, which the debounced journal save needs. Every launched activity
 * is kept in scenarios and closed after the test.
 */
package com.quarario.app.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.AttendanceMultiDomainSyncClient
import com.quarario.app.data.KbmSessionEntity
import com.quarario.app.data.SchoolAccountStore
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.SyncSettingsStore
import com.quarario.app.data.UserAccessProfile
import com.quarario.stub.MediaStoreStandIn
import java.time.Duration
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The class attendance (KBM) screen, driven from MainActivity: students tab → attendance sub-tab. */
@RunWith(RobolectricTestRunner::class)
class AttendanceScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Every MainActivity launched by a test, including a relaunch, so closeActivities can close
     * them all.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * A getter, so each use reads the repository from the current AppGraph.
     */
    private val repository get() = AppGraph.get(context).attendanceStudentRepository
    /**
     * ISO form yyyy-MM-dd from LocalDate.toString. This is the form the session keys, session
     * labels and CSV file name use.
     */
    private val today = LocalDate.now().toString()

    /**
     * The screen can enqueue sync work, so every test gets a test WorkManager first.
     */
    @Before
    fun testWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(context)

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /** Runs the main looper, with time moving on so the journal's 700 ms autosave can fire. */
    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); condition() }

    /** Whether [text] is on the screen, the screen's list scrolled to it where it holds it. */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() ||
        runCatching { screenList().performScrollToNode(hasText(text)) }.isSuccess

    /**
     * Polls with shown, so a text in the list is also scrolled into view.
     */
    private fun waitForText(text: String) = waitFor { shown(text) }

    /** The screen's list: the first scrollable list, before the lists inside the halaqoh cards. */
    private fun screenList() = composeRule.onAllNodes(hasScrollToIndexAction()).onFirst()

    /** Scrolls to the field labelled [label] and sets it to [value]. */
    private fun field(label: Int, value: String) {
        // The lazy list must compose the field before the node can be found.
        screenList().performScrollToNode(hasText(text(label)))
        // performScrollTo covers a nested scroll, and replacement overwrites any text already in
        // the field.
        composeRule.onNodeWithText(text(label)).performScrollTo().performTextReplacement(value)
    }

    /**
     * The tab is told apart from other nodes with the same text by needing a sibling that carries
     * the input KBM tab label, which sits in the same tab row.
     */
    private fun openTab(label: Int) =
        composeRule.onNode(hasText(text(label)) and hasAnySibling(hasText(text(R.string.attendance_tab_input_kbm)))).performScrollTo().performClick()

    /** Ahmad Fauzi in group "Halaqoh Umar", the tab [tab] open and the group picked on it. */
    private fun openSeededGroup(tab: Int): String {
        openAttendance("Ahmad Fauzi")
        // The group is saved after the screen is open, and the screen is expected to pick it up
        // from the repository before the tap below.
        val groupId = seedGroup()
        openTab(tab)
        tap("Halaqoh Umar")
        return groupId
    }

    /** Group "Halaqoh Umar" of musyrif admin1 with the seeded students, saved on the device. */
    private fun seedGroup(): String = runBlocking {
        val students = AppGraph.get(context).studentRepository.observeAllActiveStudents().first()
        // The trailing arguments are target type "Juz", target value "1", period "Semester 1" and
        // empty notes. check makes a failed save fail the test.
        check(repository.saveHalaqohGroup("Halaqoh Umar", "Juz 30", "admin1", "Admin Satu", students.map { it.stableStudentKey }, students.associate { it.stableStudentKey to it.nama }, "Juz", "1", "Semester 1", ""))
        // single() requires the seeded group to be the only one.
        repository.observeHalaqohGroups().first().single().id
    }

    private fun text(id: Int) = context.getString(id)

    /** Scrolls the screen's list to [text] and taps it, brought wholly into view first. */
    private fun tap(text: String) {
        screenList().performScrollToNode(hasText(text))
        composeRule.onNodeWithText(text).performScrollTo().performClick()
    }

    private fun pick(picker: String, option: String) {
        // Tapping the picker opens its options, and the option is clicked only once it is
        // composed.
        tap(picker)
        waitForText(option)
        composeRule.onNodeWithText(option).performClick()
    }

    /** Types into the open dialog's field [label] and saves. */
    private fun typeAndSave(label: String, value: String) {
        // performTextInput appends to the field, which is empty when a dialog opens.
        composeRule.onNodeWithText(label).performTextInput(value)
        // The save button of the open dialog.
        composeRule.onNodeWithText(text(R.string.attendance_action_save)).performClick()
    }

    /** The node with [text] in the card of [student]. */
    private fun inRow(student: String, text: String): SemanticsNodeInteraction {
        screenList().performScrollToNode(hasText(student))
        // Requiring a sibling with the student's name keeps a label such as "S" from matching the
        // same button in another student's card.
        return composeRule.onNode(hasText(text) and hasAnySibling(hasText(student)))
    }

    /** A new organisation with [seed] in class 7A, then the students tab's attendance sub-tab. */
    private fun openAttendance(vararg seed: String) {
        // newOrganization and signIn set up admin1/admin123 as the super user of a new
        // organisation.
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // The default super user profile is copied with canOpenStudentTab set, so the students tab
        // is there to open.
        val profile = UserAccessProfile.defaultForRole(AppUserRole.SUPER_USER).copy(canOpenStudentTab = true)
        runBlocking {
            check(AppGraph.get(context).authRepository.updateUserAccessProfile(organization, "admin1", "admin1", AppUserRole.SUPER_USER, AppUserRole.SUPER_USER, "ACTIVE", profile).success)
            // Each seeded student has only a name and class 7A, so fields such as NIS keep their
            // defaults.
            seed.forEach { AppGraph.get(context).studentRepository.upsert(StudentEntity(nama = it, rombel = "7A")) }
        }
        startAttendance()
    }

    /** Starts MainActivity and opens the students tab's attendance sub-tab. */
    private fun startAttendance() {
        scenarios += launchMainActivity(context)
        // The launch shows a prompt with a "not now" button, and the test waits for it before
        // going on.
        waitForText(text(R.string.not_now))
        // A real one-second pause and an idle wait let the prompt settle before it is dismissed.
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        composeRule.bottomTab(text(R.string.tab_student)).performClick()
        // The attendance sub-tab is opened by its literal label.
        composeRule.onNodeWithText("کارنامه حضور").performClick()
        // The input KBM tab label shows the attendance screen has loaded.
        waitForText(text(R.string.attendance_tab_input_kbm))
    }

    /** Class 7A, Matematika: the filter most jobs start from. */
    private fun pickClassAndSubject() {
        // Before a choice, the picker label is the prefix plus the placeholder text. After it, the
        // label reads "Kelas: 7A", which later taps look for.
        pick("Kelas: ${text(R.string.attendance_choose_class)}", "7A")
        pick("Mapel: ${text(R.string.attendance_choose_subject)}", "Matematika")
    }

    @Test
    fun picksDateClassSubjectPeriodAndClassroomAndAddsOptionsByHand() {
        openAttendance("Ahmad Fauzi")
        // The previous-day button moves the date from today to yesterday.
        tap(text(R.string.attendance_date_prev_day))
        waitForText(LocalDate.now().minusDays(1).toString())
        pickClassAndSubject()
        waitFor { shown("Kelas: 7A") && shown("Mapel: Matematika") && shown("Ahmad Fauzi") }
        // The class picker offers an entry that opens the add-class dialog, and the new class
        // becomes the selected one.
        pick("Kelas: 7A", text(R.string.attendance_dialog_add_class_title))
        typeAndSave(text(R.string.attendance_dialog_add_class_label), "8B")
        waitForText("Kelas: 8B")
        // The period starts at 1. Its options read as the period item text followed by the number.
        pick("Jam: 1", "${text(R.string.attendance_period_item)} 3")
        waitForText("Jam: 3")
        pick("Jam: 3", text(R.string.attendance_dialog_add_period_title))
        typeAndSave(text(R.string.attendance_dialog_add_period_label), "9")
        waitForText("Jam: 9")
        pick("Ruang: ${text(R.string.attendance_choose_classroom)}", text(R.string.attendance_dialog_add_classroom_title))
        typeAndSave(text(R.string.attendance_dialog_add_classroom_label), "Lab 1")
        waitForText("Ruang: Lab 1")
        // 7A comes from the seeded student and 8B from the dialog. The classroom list holds only
        // the one typed in.
        assertEquals(listOf("7A", "8B"), runBlocking { repository.observeAvailableClasses().first() })
        assertEquals(listOf("Lab 1"), runBlocking { repository.observeAvailableClassrooms().first() })
    }

    @Test
    fun marksEachStudentWithANoteAndAllPresent() {
        openAttendance("Ahmad Fauzi", "Budi Santoso")
        pickClassAndSubject()
        // Students start present, so both count toward H: 2.
        waitFor { shown("Ahmad Fauzi") && shown("Budi Santoso") && shown("H: 2") }
        inRow("Budi Santoso", "S").performClick()
        inRow("Budi Santoso", text(R.string.attendance_note_placeholder)).performTextInput("demam")
        inRow("Ahmad Fauzi", "A").performClick()
        // Budi is S with note "demam" and Ahmad is A, so no one is left at H.
        waitFor { shown("H: 0") && shown("S: 1") && shown("A: 1") && shown("demam") }

        tap(text(R.string.attendance_summary_set_all_h))
        // Setting all to H resets the counts, while the note stays, as the next line checks.
        waitFor { shown("H: 2") && shown("S: 0") && shown("A: 0") }
        composeRule.onNodeWithText("demam").assertExists()
    }

    @Test
    fun fillsTheJournalWhichSavesItself() {
        openAttendance("Ahmad Fauzi")
        pickClassAndSubject()
        waitForText("Ahmad Fauzi")
        // Each journal edit saves itself through the autosave, so no save button is needed.
        journal(R.string.attendance_journal_material, "Pecahan")
        journal(R.string.attendance_journal_method, "Diskusi")
        journal(R.string.attendance_journal_class_note, "Kelas tertib")
        journal(R.string.attendance_journal_follow_up, "Latihan soal")
        // The follow-up is written last, so waiting for it covers the earlier fields.
        waitFor { session()?.tindakLanjut == "Latihan soal" }
        val saved = session()!!
        // The session is PENDING because nothing has synced it.
        assertEquals(listOf("Pecahan", "Diskusi", "Kelas tertib", "PENDING"), listOf(saved.materi, saved.metode, saved.catatanKelas, saved.syncStatus))
        // The one student's attendance row is saved with the session, in the default status H.
        assertEquals(listOf("H"), runBlocking { repository.getKbmAttendanceBySession(saved.id) }.map { it.status })
    }

    @Test
    fun savesADraftThenSyncsWithTheServer() {
        openAttendance("Ahmad Fauzi")
        pickClassAndSubject()
        waitForText("Ahmad Fauzi")
        // Each journal edit is saved by itself 700 ms later; the saves and syncs below wait for that
        // save, which would otherwise land after a sync and mark the session pending again.
        journal(R.string.attendance_journal_material, "Pecahan")
        waitFor { session()?.materi == "Pecahan" }
        tap(text(R.string.attendance_save_draft))
        // Saving a draft keeps the session local, so it stays PENDING.
        waitFor { shown("Draft KBM tersimpan lokal") && session()?.syncStatus == "PENDING" }

        tap(text(R.string.attendance_halaqoh_sync_now))
        // Sync now marks the session SYNCED and the screen shows its synced label.
        waitFor { shown("Sinkron KBM berhasil") && session()?.syncStatus == "SYNCED" && shown(text(R.string.attendance_sync_synced)) }

        journal(R.string.attendance_journal_material, "Pecahan dasar")
        // Waiting for the autosave first means the save-and-sync below is not followed by a late
        // autosave that makes the session pending again.
        waitFor { session()?.materi == "Pecahan dasar" }
        tap(text(R.string.attendance_save_sync))
        // The edited material and the SYNCED state must be stored together.
        waitFor { session()?.let { it.materi == "Pecahan dasar" && it.syncStatus == "SYNCED" } == true }
    }

    @Test
    fun listsRecentSessionsAndOpensOneAgain() {
        openAttendance("Ahmad Fauzi")
        pickClassAndSubject()
        inRow("Ahmad Fauzi", "S").performClick()
        journal(R.string.attendance_journal_material, "Pecahan")
        tap(text(R.string.attendance_save_draft))
        // The recent sessions list shows the draft as date • class • subject • period item 1.
        waitForText("$today • 7A • Matematika • ${text(R.string.attendance_period_item)} 1")

        pick("Mapel: Matematika", "IPA")
        // Another subject gives a fresh sheet: Ahmad is back at H and no material is shown.
        waitFor { shown("H: 1") && !shown("Pecahan") }
        pick("Mapel: IPA", "Matematika")
        // Going back to Matematika reloads the saved session with its S mark and material.
        waitFor { shown("S: 1") && shown("Pecahan") }
    }

    @Test
    fun theSavedMarksReachTheReportsTheCsvAndTheStudentAttendanceSync() {
        // Installed before the activity starts, so the CSV export's MediaStore insert is captured
        // in insertedUris.
        val mediaStore = MediaStoreStandIn.install()
        openAttendance("Ahmad Fauzi", "Budi Santoso")
        pickClassAndSubject()
        inRow("Budi Santoso", "S").performClick()
        inRow("Budi Santoso", text(R.string.attendance_note_placeholder)).performTextInput("demam")
        journal(R.string.attendance_journal_material, "Pecahan")
        tap(text(R.string.attendance_save_draft))
        waitForText("Draft KBM tersimpan lokal")

        // The report tab is found the same way openTab finds a tab.
        composeRule.onNode(hasText(text(R.string.attendance_tab_report)) and hasAnySibling(hasText(text(R.string.attendance_tab_input_kbm)))).performClick()
        waitFor {
            // The class line counts 2 students, 1 H and 1 S, and Budi's own line counts his one S.
            shown("7A: 2 • H 1 • S 1 • I 0 • A 0") && shown("Budi Santoso (7A): 1 • H 0 • S 1 • I 0 • A 0") &&
                shown("${text(R.string.attendance_report_material)}: Pecahan")
        }
        tap(text(R.string.download_csv))
        // The file name holds the class in lower case and today's date.
        waitForText("CSV tersimpan: Downloads/Cybertren/presensi_7a_$today.csv")
        // Reads back the one file the export inserted, line by line.
        val csv = context.contentResolver.openInputStream(mediaStore.insertedUris.single())!!.use { it.readBytes().decodeToString() }.lines()
        assertEquals("NIS,Nama,Kelas,Tanggal,Status,Catatan", csv.first())
        // NIS is empty for students seeded without one. The rows are sorted because the test does
        // not fix their order.
        assertEquals(listOf(",Ahmad Fauzi,7A,$today,H,", ",Budi Santoso,7A,$today,S,demam"), csv.drop(1).sorted())

        // The student attendance sync runs as the screen starts: the next start sends the marks.
        scenarios.removeLast().close()
        startAttendance()
        // The client is built from the stored school account and sync settings, so it reads what
        // the device sent.
        val server = AttendanceMultiDomainSyncClient(SchoolAccountStore(context), SyncSettingsStore(context))
        // A pull from 0 returns every change. Each is rendered as "status note", so H with no note
        // gives "H ".
        waitFor { runBlocking { server.pullStudentAttendance(0L) }.changes.map { "${it.record["status"]} ${it.record["note"]}" }.sorted() == listOf("H ", "S demam") }
    }

    private fun journal(label: Int, value: String) {
        screenList().performScrollToNode(hasText(text(label)))
        // Replaces the whole text, so a second edit of a field overwrites the first.
        composeRule.onNodeWithText(text(label)).performTextReplacement(value)
    }

    /**
     * The session key is today, class 7A, Matematika and period 1, which is where
     * pickClassAndSubject leaves the filter.
     */
    private fun session(): KbmSessionEntity? = runBlocking { repository.getKbmSession(today, "7A", "Matematika", 1) }

    @Test
    fun createsAHalaqohGroupAndRefusesOneWithoutAName() {
        openAttendance("Ahmad Fauzi", "Budi Santoso")
        openTab(R.string.attendance_tab_halaqoh_setting)
        tap(text(R.string.attendance_halaqoh_save))
        // Saving the empty form is refused with the missing name and mentor message, and nothing
        // is saved.
        waitForText("Nama group dan pembimbing wajib diisi")

        field(R.string.attendance_halaqoh_group_hint, "Halaqoh Umar")
        field(R.string.attendance_halaqoh_level_hint, "Juz 30")
        tap(text(R.string.attendance_halaqoh_select_musyrif))
        // The mentor picker lists users by @username, and admin1 is the signed-in super user.
        waitForText("@admin1")
        composeRule.onNodeWithText("@admin1").performClick()
        field(R.string.attendance_halaqoh_target_type_hint, "Juz")
        field(R.string.attendance_halaqoh_target_value_hint, "2")
        field(R.string.attendance_halaqoh_period_hint, "Semester 1")
        field(R.string.attendance_halaqoh_notes, "Ba'da subuh")
        // The students are listed by name: Ahmad's box comes first. It sits in the card's own list,
        // below the screen's fold, so it is ticked through its click action.
        composeRule.onAllNodes(isToggleable() and hasAnySibling(hasText("Ahmad Fauzi")))[0].performSemanticsAction(SemanticsActions.OnClick)
        tap(text(R.string.attendance_halaqoh_save))
        // The card shows the target as value, type and period, from the fields filled above.
        waitFor { shown("Group halaqoh tersimpan lokal") && shown("${text(R.string.attendance_halaqoh_target)}: 2 Juz • Semester 1") }
        val group = runBlocking { repository.observeHalaqohGroups().first() }.single()
        // memberCount is 1 because only Ahmad's box was ticked.
        assertEquals(listOf("Halaqoh Umar", "Juz 30", "admin1", "Admin Satu", "1"), listOf(group.name, group.level, group.musyrifUsername, group.musyrifName, group.memberCount.toString()))
        assertEquals(listOf("Ahmad Fauzi"), runBlocking { repository.getHalaqohMembersByGroup(group.id) }.map { it.studentName })
    }

    @Test
    fun opensAGroupAndRecordsItsAttendance() {
        val groupId = openSeededGroup(R.string.attendance_tab_halaqoh_attendance)
        // Zaid, a member from outside the class on screen, is marked too.
        val members = runBlocking {
            // The current member ids plus "zaid", who is not among the seeded students on screen.
            val ids = repository.getHalaqohMembersByGroup(groupId).map { it.studentId } + "zaid"
            // Saving under the same name keeps the group id, since the session below is keyed by
            // groupId.
            check(repository.saveHalaqohGroup("Halaqoh Umar", "Juz 30", "admin1", "Admin Satu", ids, mapOf("zaid" to "Zaid"), "", "", "", ""))
            ids
        }
        tap(text(R.string.attendance_action_save))
        waitFor { shown("Absensi halaqoh tersimpan lokal") && shown("${text(R.string.attendance_halaqoh_session_row)} $today • Halaqoh Umar") }
        // A halaqoh attendance session id is the group id and the date joined by "|".
        assertEquals(listOf("$groupId|$today"), runBlocking { repository.observeHalaqohAttendanceSessions().first() }.map { it.id })
        // Each member, Zaid included, gets one attendance item, compared as sorted lists.
        assertEquals(members.sorted(), runBlocking { repository.halaqohDao.attendanceItemsBySession("$groupId|$today") }.map { it.studentId }.sorted())
    }

    @Test
    fun recordsATahfidzSetoranAndShowsItInTheHistory() {
        val groupId = openSeededGroup(R.string.attendance_tab_setoran)
        // The heading names the picked group's student list, and the student is waited for after
        // it.
        waitForText(context.getString(R.string.attendance_setoran_students_in_group, "Halaqoh Umar"))
        waitFor { composeRule.onAllNodesWithText("Ahmad Fauzi").fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNodeWithText("Ahmad Fauzi").performScrollTo().performClick()
        field(R.string.attendance_setoran_category, "TAHFIDZ")
        field(R.string.attendance_setoran_grade, "A")
        field(R.string.attendance_setoran_surah, "Al-Mulk")
        field(R.string.attendance_setoran_ayat_from, "1")
        field(R.string.attendance_setoran_ayat_to, "10")
        field(R.string.attendance_setoran_page_from, "562")
        field(R.string.attendance_setoran_page_to, "563")
        // 89.6 is stored as 90, rounded to the nearest whole score.
        field(R.string.attendance_setoran_score, "89.6")
        field(R.string.attendance_setoran_note, "Lancar")
        field(R.string.attendance_setoran_follow_up, "Murajaah juz 29")
        tap(text(R.string.attendance_setoran_save))
        // A history row reads category • surah ayat range • pages.
        waitFor { shown("Setoran tersimpan lokal") && shown("TAHFIDZ • Al-Mulk 1-10 • hal. 562-563") }
        val setoran = runBlocking { repository.observeTahfidzSetoran().first() }.single()
        assertEquals(listOf("Ahmad Fauzi", groupId, "admin1", "90", "Murajaah juz 29"), listOf(setoran.studentName, setoran.groupId, setoran.musyrifUsername, setoran.score.toString(), setoran.followUp))
    }

    @Test
    fun syncsHalaqohGroupsAttendanceAndSetoranNow() {
        openAttendance("Ahmad Fauzi")
        // The group is only seeded, with no attendance or setoran entered, before Sync now runs.
        seedGroup()
        openTab(R.string.attendance_tab_halaqoh_setting)
        tap(text(R.string.attendance_halaqoh_sync_now))
        // The message reports the core, attendance and setoran parts of the halaqoh sync one by
        // one.
        waitForText("Sync halaqoh: core ok, absensi ok, setoran ok")
        // The seeded group itself is marked SYNCED after the sync.
        assertEquals(listOf("SYNCED"), runBlocking { repository.observeHalaqohGroups().first() }.map { it.syncStatus })
    }
}
