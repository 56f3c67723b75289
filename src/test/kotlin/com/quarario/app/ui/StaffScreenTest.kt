/*
 * Exercises MainActivity's staff tab under Robolectric: attendance input with camera photos,
 * prayer attendance, per-user check-in times and lateness, today's overview, reminders and CSV
 * export, the heatmap, PDF reports, and deleting records. start creates a new organisation and
 * signs admin1 in. It then runs a setUp hook before launching, so seeded teachers and records
 * exist when the screen first loads. Finally it dismisses the not_now prompt and opens the staff
 * tab unless an action intent is given. record writes attendance straight through
 * financeRepository. Shared intents, camera requests and written files are captured through
 * Robolectric shadows and the content resolver.
 */
package com.quarario.app.ui

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performTextClearance
import com.quarario.app.data.AttendanceSettingsStore
import com.quarario.app.data.TeacherAttendanceDraft
import com.quarario.stub.ShadowPdfDocument
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate
import java.time.ZoneId
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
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
import com.quarario.app.data.PrayerAttendancePrayer
import com.quarario.app.data.PrayerAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StaffScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    /**
     * Set by start; record and addTeacher write into this organisation.
     */
    private var organization = ""

    private fun text(resId: Int) = context.getString(resId)

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls the staff screen's list to the item holding [text] (lazy items below the fold are not composed). */
    private fun reveal(text: String) = waitFor {
        // The scroll succeeds only once an item containing the text exists, so reveal also waits
        // for it. substring = true matches text embedded in longer labels.
        runCatching { composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true)) }.isSuccess
    }

    /** Clicks the first clickable [text], scrolling the staff screen's list to it when it is not composed yet. */
    private fun click(text: String) {
        // Same scroll-and-retry wait as reveal, but it ends only when the text is on a clickable
        // node.
        waitFor {
            composeRule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() ||
                run { runCatching { composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)) }; false }
        }
        // Takes the first match, whereas choose takes the last.
        composeRule.onAllNodes(hasText(text) and hasClickAction())[0].apply { runCatching { performScrollTo() } }.performClick()
    }

    /** Clicks [text] in the open dialog (the newest window holding it). */
    private fun choose(text: String) {
        waitFor { composeRule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        // onLast assumes the newest dialog's node comes last among the matches.
        composeRule.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()
    }

    /** Signs admin1 of a new organisation in and opens MainActivity (with [action]) past the update offer. */
    private fun start(action: String? = null, setUp: () -> Unit = {}): ActivityScenario<MainActivity> {
        organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        // Runs after sign-in but before launch, so anything it stores is already present when the
        // staff screen first loads.
        setUp()
        return launchMainActivity(context, action).also {
            scenarios += it
            waitForText(text(R.string.not_now))
            Thread.sleep(1_000)
            composeRule.waitForIdle()
            composeRule.onNodeWithText(text(R.string.not_now)).performClick()
            // With an action the intent itself decides the screen, so the staff tab is not
            // clicked.
            if (action == null) composeRule.bottomTab(text(R.string.tab_staff)).performClick()
        }
    }

    /** A teacher of the organisation (Siti unless named), active with a teacher's default rights. */
    private fun addTeacher(name: String = "Siti") = addTeacher(context, organization, name)

    /** A record made through the repository, as the input dialog makes it, at [hour]:[minute] today. */
    private fun record(name: String, username: String, type: TeacherAttendanceType, hour: Int, minute: Int) = runBlocking {
        // Today's date at hour:minute in the system zone, as epoch millis; for example 7, 45 gives
        // today at 07:45 local time.
        val time = LocalDate.now().atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The note is empty for check-ins and "Selesai" otherwise; check fails the test when the
        // repository reports no success.
        check(AppGraph.get(context).financeRepository.submitTeacherAttendance(
            TeacherAttendanceDraft(teacherName = name, teacherUsername = username, teacherRole = "GURU", schoolId = organization, attendanceType = type,
                activityNote = if (type == TeacherAttendanceType.CHECK_IN) "" else "Selesai", latitude = -6.2, longitude = 106.8, locationLabel = "Kantor", photoBase64 = "", timestamp = time)
        ).success)
    }

    /** The intent the last share went through (the chooser's target). */
    private fun lastShared(scenario: ActivityScenario<MainActivity>): Intent {
        var shared: Intent? = null
        waitFor {
            // Non-chooser intents are consumed and skipped, because nextStartedActivity removes
            // each intent it returns.
            shared = shadowOf(context as Application).nextStartedActivity?.takeIf { it.action == Intent.ACTION_CHOOSER }
                ?.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
            shared != null
        }
        return shared!!
    }

    /**
     * Robolectric has no MediaStore: what the app writes to the Downloads entries it inserts
     * (numbered from 1) is kept here, newest last.
     */
    private val downloads = mutableListOf<ByteArrayOutputStream>()

    /**
     * Only the Downloads URIs with ids 1 to 20 are captured; each time the app opens one for
     * writing, a new stream is appended to downloads, so last() is the newest file.
     */
    private fun captureDownloads() = (1..20).forEach { id ->
        shadowOf(context.contentResolver).registerOutputStreamSupplier(Uri.parse("${MediaStore.Downloads.EXTERNAL_CONTENT_URI}/$id")) {
            ByteArrayOutputStream().also { downloads += it }
        }
    }

    /** Answers the camera the screen opened with a small stand-in photo. */
    private fun takePhoto(scenario: ActivityScenario<MainActivity>) {
        var request: Intent? = null
        // Polls the activity's shadow until the screen has started an activity for result.
        waitFor { scenario.onActivity { request = shadowOf(it).nextStartedActivityForResult?.intent }; request != null }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request!!.action)
        val photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.RED) }
        // Replies RESULT_OK with an 8 by 8 red bitmap under "data", the shape of a thumbnail
        // camera result.
        scenario.onActivity { shadowOf(it).receiveResult(request, Activity.RESULT_OK, Intent().putExtra("data", photo)) }
    }

    @Test
    fun checkInCheckOutAndAnActivityAreLoggedWithAPhotoAndASecondCheckInIsRefused() {
        val scenario = start()
        // Granted after launch but before the first photo button is pressed.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        // type is the string resource of the attendance type; kind is chosen only for activities,
        // and note replaces the text field's contents.
        fun submit(type: Int, kind: String? = null, note: String? = null) {
            click(text(R.string.staff_quick_tugas))
            choose(text(type))
            kind?.let { choose(it) }
            note?.let {
                waitFor { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                // Cleared first, so the saved note holds only the typed text plus whatever the app
                // prefixes; the expected activity note below is "Rapat: Rapat guru".
                composeRule.onNode(hasSetTextAction()).performTextClearance()
                composeRule.onNode(hasSetTextAction()).performTextInput(it)
            }
            choose(text(R.string.staff_attendance_take_photo_button))
            takePhoto(scenario)
            choose(text(R.string.attendance_action_save))
        }
        submit(R.string.staff_attendance_type_check_in)
        waitForText(text(R.string.staff_attendance_submit_success_check_in))
        submit(R.string.staff_attendance_type_check_out, note = "Selesai mengajar")
        waitForText(text(R.string.staff_attendance_submit_success_check_out))
        submit(R.string.staff_attendance_type_activity, kind = text(R.string.staff_activity_default_meeting), note = "Rapat guru")
        waitForText(text(R.string.staff_attendance_submit_success_activity))
        // A second check-in on the same day; the screen must answer with check_in_once_only.
        submit(R.string.staff_attendance_type_check_in)
        waitForText(text(R.string.staff_attendance_check_in_once_only))

        val records = runBlocking { AppGraph.get(context).financeRepository.observeTeacherAttendance("admin1", organization).first() }
        assertEquals(setOf(TeacherAttendanceType.CHECK_IN, TeacherAttendanceType.CHECK_OUT, TeacherAttendanceType.ACTIVITY), records.map { it.attendanceType }.toSet())
        // Three records, not four, so the refused check-in was not stored.
        assertEquals(3, records.size)
        assertTrue(records.all { it.photoBase64.isNotBlank() && it.locationLabel.isNotBlank() })
        assertEquals("Rapat: Rapat guru", records.single { it.attendanceType == TeacherAttendanceType.ACTIVITY }.activityNote)
    }

    @Test
    fun prayerAttendanceIsRecordedWithItsPrayerStatusAndNote() {
        // MainActivity's prayer attendance action opens the staff tab on the prayer input.
        start(MainActivity.ACTION_OPEN_PRAYER_ATTENDANCE)
        choose(text(R.string.prayer_dzuhur))
        choose(text(R.string.prayer_status_congregation))
        waitFor { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        composeRule.onNode(hasSetTextAction()).performTextInput("Di masjid")
        choose(text(R.string.prayer_attendance_save))
        waitForText(text(R.string.prayer_attendance_saved))
        val saved = runBlocking { AppGraph.get(context).financeRepository.observePrayerAttendance("admin1", organization).first() }.single()
        assertEquals(listOf(PrayerAttendancePrayer.DZUHUR, PrayerAttendanceStatus.CONGREGATION, "Di masjid"), listOf(saved.prayer, saved.status, saved.note))
    }

    @Test
    fun anAddedActivityKindIsChosenAndStartsTheActivitysNote() {
        val scenario = start()
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        click(text(R.string.staff_quick_tugas))
        choose(text(R.string.staff_attendance_type_activity))
        // The dialog does not scroll: on the small screen its last button is clipped to no height, so it is clicked through its action.
        composeRule.onNode(hasText(text(R.string.staff_attendance_activity_kind_add)) and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Adding a kind opens a second text field for its name; the last set-text node is that new
        // field.
        waitFor { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        composeRule.onAllNodes(hasSetTextAction()).onLast().performTextInput("Piket")
        choose(text(R.string.common_save))
        // Back to a single field once the kind is saved, leaving only the note.
        waitFor { composeRule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 1 }
        // Exactly one clickable Piket: the new kind is listed once.
        composeRule.onAllNodes(hasText("Piket") and hasClickAction()).assertCountEquals(1)
        composeRule.onNode(hasSetTextAction()).performTextInput("Jaga gerbang")
        choose(text(R.string.staff_attendance_take_photo_button))
        takePhoto(scenario)
        choose(text(R.string.attendance_action_save))
        waitForText(text(R.string.staff_attendance_submit_success_activity))
        val saved = runBlocking { AppGraph.get(context).financeRepository.observeTeacherAttendance("admin1", organization).first() }.single()
        // The chosen kind's name starts the stored note, followed by a colon and the typed text.
        assertEquals("Piket: Jaga gerbang", saved.activityNote)
    }

    @Test
    fun anAdminsCheckInTimeForAUserChangesTheLateMinutesShown() {
        start(setUp = {
            addTeacher()
            record("Siti", "siti", TeacherAttendanceType.CHECK_IN, 7, 45)
        })
        // Siti checked in at 07:45; the 45 minutes shown imply the 07:00 check-in time the field
        // holds below.
        reveal("${text(R.string.staff_punctual_late)} 45 menit")
        click(text(R.string.attendance_admin_settings_button))
        choose("Siti")
        // Matches the editable field labelled with the check-in time; its value is tested
        // separately.
        val checkIn = hasSetTextAction() and hasText(text(R.string.attendance_admin_check_in_time))
        waitFor { composeRule.onAllNodes(checkIn and hasText("07:00")).fetchSemanticsNodes().isNotEmpty() }
        // After replacement the late minutes become 07:45 minus 07:30, that is 15.
        composeRule.onNode(checkIn).performTextReplacement("07:30")
        choose(text(R.string.common_save))
        reveal("${text(R.string.staff_punctual_late)} 15 menit")
    }

    @Test
    fun todaysOverviewShowsWhoAttendedCheckedOutAndNotYetWithLateMinutes() {
        // Siti checks in at 06:52, on time. admin1 checks in at 07:18, 18 minutes late, then
        // checks out at 15:40. Budi has no record.
        start(setUp = {
            addTeacher()
            addTeacher("Budi")
            record("Siti", "siti", TeacherAttendanceType.CHECK_IN, 6, 52)
            record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_IN, 7, 18)
            record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_OUT, 15, 40)
        })
        // The arguments 2, 1, 1 correspond to the two who attended (Siti, admin1), the one who
        // checked out (admin1) and Budi, who has not yet.
        reveal(context.getString(R.string.staff_attendance_today_summary, 2, 1, 1))
        // The present members' badges come from their check-ins, not from a later check-out.
        reveal("@siti")
        // hasAnySibling ties each badge to the row holding that username.
        composeRule.onNode(hasText(text(R.string.staff_punctual_ontime)) and hasAnySibling(hasText("@siti"))).assertExists()
        composeRule.onNode(hasText("${text(R.string.staff_punctual_late)} 18 menit") and hasAnySibling(hasText("@admin1"))).assertExists()
        reveal("@budi")
        // Three members, with the same counts as the summary above.
        reveal(context.getString(R.string.staff_summary_today_desc, 3, 2, 1, 1))
        // Today's records: the check-in is 18 minutes late, the check-out is logged.
        reveal(text(R.string.staff_punctual_logged))
        composeRule.onAllNodesWithText("${text(R.string.staff_punctual_late)} 18 menit").assertCountEquals(1)
    }

    @Test
    fun aReminderIsSharedAndLoggedAndTheNotYetListExportsAsCsv() {
        val scenario = start(setUp = { addTeacher() })
        reveal(text(R.string.staff_absent_export_csv))
        // admin1 and siti have not checked in; siti is reminded.
        composeRule.onAllNodes(hasText(text(R.string.staff_remind)) and hasClickAction()).assertCountEquals(2)
        // Both buttons are clicked and each shared text is captured, because their order on screen
        // is not fixed.
        val reminders = (0..1).map { index ->
            composeRule.onAllNodes(hasText(text(R.string.staff_remind)) and hasClickAction())[index].performScrollTo().performClick()
            lastShared(scenario).getStringExtra(Intent.EXTRA_TEXT)!!
        }
        assertTrue(reminders.any { it.contains("Siti (@siti)") })
        // The sent reminder is then listed on the screen.
        reveal("Pengingat absensi untuk Siti (@siti)")

        composeRule.onNode(hasText(text(R.string.staff_absent_export_csv)) and hasClickAction()).performScrollTo().performClick()
        assertTrue(lastShared(scenario).hasExtra(Intent.EXTRA_STREAM))
        // The CSV is read from the app's external files Download folder, named with today's ISO
        // date.
        val csv = File(context.getExternalFilesDir(null), "Download/belum_presensi_${LocalDate.now()}.csv").readText()
        assertTrue(csv.startsWith(text(R.string.staff_absent_csv_header)))
        // Siti's row carries the not-yet status with today's date.
        assertTrue(csv.lines().any { it.contains("siti") && it.contains("Belum presensi ${LocalDate.now()}") })
    }

    @Test
    fun theHeatmapShowsItsDayWindowsAndTheSevenDayCardCounts() {
        // One check-in today, so the seven-day card shows 1 and 1.
        start(setUp = { record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_IN, 7, 45) })
        reveal(context.getString(R.string.staff_summary_analytics_7d, 1, 1))
        reveal(text(R.string.staff_heatmap_show))
        click(text(R.string.staff_heatmap_show))
        // Matches heatmap cells, whose content description is an ISO date, a colon and a status.
        val day = SemanticsMatcher("a heatmap day") { node -> node.config.getOrNull(SemanticsProperties.ContentDescription)?.any { Regex("\\d{4}-\\d{2}-\\d{2}: .*").matches(it) } == true }
        // The heatmap first shows 30 day cells; the seven-day button below cuts it to 7.
        waitFor { composeRule.onAllNodes(day).fetchSemanticsNodes().size == 30 }
        // Today's cell reports present, from the check-in seeded above.
        composeRule.onNodeWithContentDescription("${LocalDate.now()}: ${text(R.string.staff_attendance_status_present)}").assertExists()
        click(context.getString(R.string.staff_heatmap_days, 7))
        waitFor { composeRule.onAllNodes(day).fetchSemanticsNodes().size == 7 }
    }

    @Test
    @Config(shadows = [ShadowPdfDocument::class])
    fun ownAndAnotherUsersAttendanceReportsExportAsPdf() {
        val scenario = start(setUp = {
            addTeacher()
            record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_IN, 7, 45)
            record("Siti", "siti", TeacherAttendanceType.CHECK_IN, 6, 55)
        })
        // Registered before either export, so both PDFs land in downloads.
        captureDownloads()
        click(text(R.string.staff_quick_laporan_saya))
        click("Bagikan")
        assertTrue(lastShared(scenario).hasExtra(Intent.EXTRA_STREAM))
        // ISO_8859_1 keeps each byte as one character, so the names written in the PDF can be
        // searched.
        val own = downloads.last().toString(Charsets.ISO_8859_1.name())
        // The own report holds only the signed-in user, admin1.
        assertTrue(own.startsWith("%PDF") && own.contains("Admin Satu") && !own.contains("Siti"))

        click(text(R.string.staff_quick_laporan_user))
        click("Siti")
        click("Bagikan")
        val other = downloads.last().toString(Charsets.ISO_8859_1.name())
        // The other user's report holds Siti and not admin1.
        assertTrue(other.contains("Siti") && !other.contains("Admin Satu"))
    }

    @Test
    fun allActivityListsTheRecordsAndDeletesOneAfterConfirming() {
        start(setUp = {
            record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_IN, 7, 45)
            record("Admin Satu", "admin1", TeacherAttendanceType.CHECK_OUT, 14, 5)
        })
        click(text(R.string.staff_quick_list_absen))
        // The title counts all records: one check-in and one check-out.
        waitForText("${text(R.string.staff_attendance_all_activity_title)} (2)")
        // Each row is labelled with the name, a middle dot and the record type.
        click("Admin Satu · ${text(R.string.staff_attendance_type_check_out)}")
        // The first click opens the confirmation and the second, after its message shows, confirms
        // the deletion.
        click(text(R.string.staff_attendance_delete_title))
        waitForText(text(R.string.staff_attendance_delete_message))
        click(text(R.string.staff_attendance_delete_title))
        waitForText("${text(R.string.staff_attendance_all_activity_title)} (1)")
        val left = runBlocking { AppGraph.get(context).financeRepository.observeTeacherAttendance("admin1", organization, true).first() }
        // Only the check-in remains in the repository.
        assertEquals(listOf(TeacherAttendanceType.CHECK_IN), left.map { it.attendanceType })
    }
}
