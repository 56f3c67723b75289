/*
 * Drives MainActivity's students tab on a tall Robolectric screen: listing, search and class
 * filter, the add, edit and delete form, XLSX import and CSV export through document pickers, and
 * a sync round trip. openStudentTab creates an organisation and gives admin1's super-user profile
 * canOpenStudentTab. It stores the seed students through studentRepository, then launches,
 * dismisses the not_now prompt and opens the tab. Assertions check both the visible text and the
 * repository state read through observeAllActiveStudents. answerPicker completes the pending
 * activity-for-result with a chosen Uri.
 */
package com.quarario.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.SchoolAccountStore
import com.quarario.app.data.StudentEntity
import com.quarario.app.data.studentXlsx
import com.quarario.app.data.StudentSyncDomainApi
import com.quarario.app.data.StudentSyncPushRequest
import com.quarario.app.data.SyncSettingsStore
import com.quarario.app.data.UserAccessProfile
import com.quarario.app.data.toChangeDto
import java.io.File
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
import org.robolectric.annotation.Config

/** The students tab, driven from MainActivity; a tall screen keeps the whole list composed. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class StudentScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()
    /**
     * A getter, so each use reads the repository from AppGraph again.
     */
    private val students get() = AppGraph.get(context).studentRepository

    /** Background student syncs wait for the test driver, so only the tab's own sync talks to the server. */
    @Before
    fun testWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(context)

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun waitFor(condition: () -> Boolean) = composeRule.waitShowingScreen(condition = condition)

    /**
     * True while at least one node shows exactly this text.
     */
    private fun shown(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun waitForText(text: String) = waitFor { shown(text) }

    /**
     * A new organisation whose super user is given the students' tab, [seed] stored on the device,
     * then MainActivity opened on that tab.
     */
    private fun openStudentTab(vararg seed: StudentEntity): ActivityScenario<MainActivity> {
        val organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // The default super-user profile plus the students-tab right; check below fails the test
        // when the update is refused.
        val profile = UserAccessProfile.defaultForRole(AppUserRole.SUPER_USER).copy(canOpenStudentTab = true)
        runBlocking {
            check(AppGraph.get(context).authRepository.updateUserAccessProfile(organization, "admin1", "admin1", AppUserRole.SUPER_USER, AppUserRole.SUPER_USER, "ACTIVE", profile).success)
            // Seeds are stored before launch, so the tab's first list already includes them.
            seed.forEach { students.upsert(it) }
        }
        val main = launchMainActivity(context).also { scenarios += it }
        // The stand-in's update is offered on start (checked twice); it is dismissed first.
        waitForText(context.getString(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(context.getString(R.string.not_now)).performClick()
        composeRule.bottomTab(context.getString(R.string.tab_student)).performClick()
        return main
    }

    @Test
    fun listsStudentsSearchesByNameAndFiltersByClass() {
        openStudentTab(
            StudentEntity(nama = "Ahmad Fauzi", nisn = "001", rombel = "7A"),
            StudentEntity(nama = "Budi Santoso", rombel = "7A"),
            StudentEntity(nama = "Citra Dewi", rombel = "7B")
        )
        // Three students in two classes, 7A and 7B.
        waitForText("Jumlah hasil: 3")
        composeRule.onNodeWithText("Siswa: 3").assertExists()
        composeRule.onNodeWithText("Kelas: 2").assertExists()

        // The lower-case "budi" still finds Budi Santoso.
        composeRule.onNodeWithText(context.getString(R.string.student_search_label)).performTextInput("budi")
        waitForText("Jumlah hasil: 1")
        // Filters the three names down to those currently shown.
        assertEquals(listOf("Budi Santoso"), listOf("Ahmad Fauzi", "Budi Santoso", "Citra Dewi").filter(::shown))

        composeRule.onNodeWithText(context.getString(R.string.student_search_label)).performTextClearance()
        waitForText("Jumlah hasil: 3")
        // Filtering on 7B leaves one student, while Kelas stays 2, counting classes over all
        // students.
        composeRule.onNodeWithText("7B").performClick()
        waitForText("Siswa: 1")
        assertEquals(listOf("Citra Dewi"), listOf("Ahmad Fauzi", "Budi Santoso", "Citra Dewi").filter(::shown))
        composeRule.onNodeWithText("Kelas: 2").assertExists()

        // The attendance sub-tab shows the class attendance screen.
        composeRule.onNodeWithText("کارنامه حضور").performClick()
        waitForText(context.getString(R.string.attendance_tab_input_kbm))
        // The attendance screen does not list the student names.
        assertEquals(false, shown("Citra Dewi"))
    }

    @Test
    fun addsEditsAndDeletesAStudentAndRefusesAFormWithoutAName() {
        openStudentTab()
        waitForText(context.getString(R.string.student_empty_hint))
        composeRule.onAllNodesWithText(context.getString(R.string.student_add_action)).onFirst().performClick()
        // The form is the node with a scroll-to-index action, and it is used to bring off-screen
        // fields into composition.
        val form = composeRule.onNode(hasScrollToIndexAction())
        val saveNew = hasText("Simpan Siswa") and hasClickAction()
        form.performScrollToNode(saveNew)
        // With no name entered, the save button is disabled.
        composeRule.onNode(saveNew).assertIsNotEnabled()

        form.performScrollToNode(hasText("Nama Lengkap"))
        composeRule.onNodeWithText("Nama Lengkap").performTextInput("Dewi Lestari")
        form.performScrollToNode(hasText("Kelas / Rombel"))
        composeRule.onNodeWithText("Kelas / Rombel").performTextInput("8A")
        form.performScrollToNode(saveNew)
        composeRule.onNode(saveNew).assertIsEnabled().performClick()
        waitFor { shown("Jumlah hasil: 1") && shown("Dewi Lestari") }
        val added = runBlocking { students.observeAllActiveStudents().first { it.isNotEmpty() } }.single()
        // A new student is stored locally as PENDING_CREATE.
        assertEquals(listOf("8A", "PENDING_CREATE"), listOf(added.rombel, added.syncStatus))

        composeRule.onNodeWithContentDescription(context.getString(R.string.student_edit_action)).performClick()
        form.performScrollToNode(hasText("Nama Lengkap"))
        composeRule.onNodeWithText("Nama Lengkap").performTextClearance()
        composeRule.onNodeWithText("Nama Lengkap").performTextInput("Dewi Sartika")
        val saveEdit = hasText("Simpan Perubahan") and hasClickAction()
        form.performScrollToNode(saveEdit)
        composeRule.onNode(saveEdit).performClick()
        waitFor { shown("Jumlah hasil: 1") && shown("Dewi Sartika") }
        val edited = runBlocking { students.observeAllActiveStudents().first { it.singleOrNull()?.nama == "Dewi Sartika" } }.single()
        // Editing keeps the same localId and leaves the class untouched.
        assertEquals(listOf(added.localId, "8A"), listOf(edited.localId, edited.rombel))

        composeRule.onNodeWithContentDescription("Hapus siswa").performClick()
        waitForText(context.getString(R.string.student_empty_hint))
        // After deletion no active student remains.
        assertEquals(emptyList<StudentEntity>(), runBlocking { students.observeAllActiveStudents().first() })
    }

    @Test
    fun importsStudentsFromAnXlsxFileAndExportsAllToCsv() {
        val main = openStudentTab()
        composeRule.onNodeWithText(context.getString(R.string.finance_import_student_excel)).performClick()
        composeRule.onNodeWithText("Pilih File .xlsx").performClick()
        // The CSV below shows column B read as nama, D as jk and E as nisn.
        answerPicker(main, studentXlsx(context, listOf(mapOf("B" to "Siti Aminah", "D" to "P", "E" to "002"), mapOf("B" to "Ahmad Fauzi", "D" to "L", "E" to "001"))))
        composeRule.onNode(hasText("Import") and hasClickAction()).performClick()
        waitForText("Berhasil: 2")
        composeRule.onNodeWithText("Gagal: 0").assertExists()

        // The export writes to this cache file, returned as the created document.
        val csv = File(context.cacheDir, "siswa.csv")
        composeRule.onNodeWithText("Export CSV Siswa").performClick()
        answerPicker(main, Uri.fromFile(csv))
        // Waits until the export has written data to the file.
        waitFor { csv.length() > 0 }
        assertEquals(
            listOf(
                "nama,nipd,jk,nisn,tempatLahir,tanggalLahir,nik,agama,alamat,hp,email,namaAyah,namaIbu,rombel,noKk,sekolahAsal",
                "Ahmad Fauzi,,L,001" + ",".repeat(12),
                "Siti Aminah,,P,002" + ",".repeat(12)
            ),
            csv.readLines()
        )

        composeRule.onNodeWithContentDescription("Back").performClick()
        waitFor { shown("Jumlah hasil: 2") && shown("Siti Aminah") }
    }

    @Test
    fun syncSendsTheDevicesStudentAndReceivesAnotherDevicesStudent() {
        openStudentTab(StudentEntity(nama = "Ahmad Fauzi", rombel = "7A", syncStatus = "PENDING_CREATE"))
        // A second API over the same stores posts as device-b, so its change reaches the server
        // before this device syncs.
        val otherDevice = StudentSyncDomainApi(SchoolAccountStore(context), SyncSettingsStore(context))
        runBlocking { otherDevice.pushChanges(StudentSyncPushRequest("device-b", listOf(StudentEntity(localId = 1, nama = "Rahmat Hidayat", rombel = "9C").toChangeDto("CREATE")))) }

        composeRule.onNodeWithText("Sinkron Sekarang").performClick()
        // The one seeded PENDING_CREATE student is sent.
        waitForText("Data dikirim: 1")
        waitForText("Rahmat Hidayat")
        val local = runBlocking { students.observeAllActiveStudents().first { it.size == 2 } }
        assertEquals(listOf("SYNCED", "SYNCED"), local.map { it.syncStatus })
        // Both students are SYNCED with two different server ids.
        assertEquals(2, local.mapNotNull { it.serverId }.distinct().size)
    }

    /** What a document picker would return: [uri] as the chosen or created document. */
    private fun answerPicker(main: ActivityScenario<MainActivity>, uri: Uri) = main.onActivity {
        // Answers the latest pending picker request, so it must run after the click that opened
        // the picker.
        val request = shadowOf(it).nextStartedActivityForResult
        shadowOf(it).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
}
