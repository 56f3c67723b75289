/*
 * Runs UI tests for the home tab under Robolectric. Each test creates a new organisation, signs in
 * its super user admin1, launches MainActivity, dismisses the update offer and then drives the
 * home cards through the Compose test rule. Staff holidays and breaks are checked both on screen
 * and on the server through FinanceRepository, using the organisation id that openHome stores. The
 * expected prayer time is computed with the same astronomy library the test imports, and today's
 * lessons are saved through the teaching schedule repository before launch. The scenario opened by
 * openHome is closed after each test.
 */
package com.quarario.app.ui

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import com.quarario.app.AppGraph
import com.quarario.app.MainActivity
import com.quarario.app.R
import com.quarario.app.data.StaffBreakNotificationWorker
import com.quarario.app.data.TeachingScheduleDraft
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.runBlocking
import org.fenvania.muhammadiyah.astro.smp.FenvaniaMawaqitSalat
import org.fenvania.muhammadiyah.astro.smp.JulianDay
import org.fenvania.muhammadiyah.astro.smp.MathematicalFunction
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The list is scrolled to each card: a size qualifier would freeze dialogs with text fields
// under Robolectric (robolectric#8460).
@RunWith(RobolectricTestRunner::class)
class LandingScreenTest {
    @get:Rule
    val composeRule = createEmptyComposeRule()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Set only by openHome; it stays null if a test fails before launch, and close() allows for
     * that.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Written by openHome before any server call, so serverSchedules and the lesson seeding in the
     * before hook may read it only after openHome has started.
     */
    private lateinit var organization: String

    private fun text(resId: Int) = context.getString(resId)

    @After
    fun close() { scenario?.close() }

    private fun waitFor(condition: () -> Boolean) =
        composeRule.waitShowingScreen(condition = condition)

    /**
     * Matches the whole text exactly, unlike the salary tests' substring waits. Only composed
     * nodes count, so text in a lazy list below the visible part is found only after scrolling to
     * it.
     */
    private fun waitForText(text: String) = waitFor { composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * onNode needs exactly one node with a scroll-to-node action, so the home list must be the
     * only such container on screen; the scroll fails the test if no item matches.
     */
    private fun scrollTo(matcher: SemanticsMatcher) = composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(matcher)

    private fun scrollTo(text: String) = scrollTo(hasText(text))

    // Status messages stand at the top of the list.
    private fun waitForMessage(text: String) {
        // Scrolling to index 0 first brings the top items into composition, so the message can be
        // found.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToIndex(0)
        waitForText(text)
    }

    /**
     * True when no node carries exactly this text; used both as an assertion and as a waitFor
     * condition.
     */
    private fun gone(text: String) = composeRule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()

    /** A new organisation's super user on the home tab, with the stand-in's update offer dismissed. */
    private fun openHome(before: () -> Unit = {}) {
        // Sign-in happens before launch, so the activity starts signed in; the before hook runs
        // between them for data the home tab must find on its first load.
        organization = newOrganization(context)
        signIn(context, "admin1", "admin123")
        before()
        scenario = launchMainActivity(context)
        waitForText(text(R.string.not_now))
        Thread.sleep(1_000)
        composeRule.waitForIdle()
        composeRule.onNodeWithText(text(R.string.not_now)).performClick()
        // The quick-navigation title marks the home tab as loaded.
        waitForText(text(R.string.home_quick_nav_title))
    }

    private fun serverSchedules() = runBlocking {
        // Queries as admin1 with the SUPER_USER role, and the !! fails the test at once on a null
        // answer. The tests read the pair's first part as the holiday list and its second part as
        // the break list, both as JSON text.
        AppGraph.get(context).financeRepository.getStaffSchedulesFromServer(organization, "admin1", "SUPER_USER")!!
    }

    // The card's add action, beside the card's title.
    private fun addOn(cardTitle: String) {
        scrollTo(cardTitle)
        // Several cards show the same add label, so the match is narrowed to the label whose
        // sibling is this card's title.
        composeRule.onNode(hasText(text(R.string.common_add)) and hasAnySibling(hasText(cardTitle))).performClick()
    }

    private fun pickAdmin() {
        // Opens the staff picker by its icon description and picks admin1 by the name and handle
        // it shows.
        composeRule.onNodeWithContentDescription("Pilih staf").performClick()
        composeRule.onNodeWithText("Admin Satu (@admin1)").performClick()
    }

    /**
     * Requiring a SetText action as well as the label selects the text field rather than another
     * node showing the same words.
     */
    private fun field(label: String): SemanticsNodeInteraction = composeRule.onNode(hasText(label) and hasSetTextAction)

    @Test
    fun quickNavigationCardsOpenTheirTabs() {
        openHome()
        val report = text(R.string.tab_report)
        // The quick-navigation card names its tab twice, as text and as its icon's description.
        composeRule.onNode(hasText(report) and hasContentDescription(report)).performClick()
        // The tab bearing the report label must now be the selected one.
        composeRule.onNode(hasText(report) and isSelected()).assertExists()
    }

    @Test
    fun theCalendarExpandsStepsMonthsAndShowsHijriDays() {
        openHome()
        composeRule.onNodeWithText(text(R.string.home_calendar_expand)).performClick()
        // From this month to February 2026, where Ramadan 1447 begins on the 18th (JD 2461089.5).
        val steps = ChronoUnit.MONTHS.between(YearMonth.of(2026, 2), YearMonth.now()).toInt()
        val step = text(if (steps > 0) R.string.calendar_prev_month else R.string.calendar_next_month)
        repeat(Math.abs(steps)) { composeRule.onNodeWithContentDescription(step).performClick() }
        waitForText("Februari 2026")
        composeRule.onNodeWithText("Syaban 1447 – Ramadan 1447 H").assertExists()
        // A day cell holds both its Gregorian and Hijri numbers, so one node must match both: 17
        // February with 29 Syaban, and 18 February with 1 Ramadan.
        composeRule.onNode(hasText("17") and hasText("29")).assertExists()
        composeRule.onNode(hasText("18") and hasText("1")).assertExists()
        composeRule.onNodeWithContentDescription(text(R.string.calendar_next_month)).performClick()
        waitForText("Maret 2026")
    }

    @Test
    fun thePrayerScheduleShowsTodaysTimesFromTheLibrary() {
        openHome()
        val today = LocalDate.now()
        // The expected time comes from the same library rather than a fixed string, so the check
        // follows the date the test runs on. tZone 7.0 matches the 7.0 passed to ptAshar.
        val julianDay = JulianDay().kmJD(today.year.toDouble(), today.monthValue.toDouble(), today.dayOfMonth.toDouble(), tZone = 7.0)
        // dhHMS turns the hour value into the "HH:MM" text that the schedule is matched against.
        val ashar = MathematicalFunction().dhHMS(FenvaniaMawaqitSalat().ptAshar(julianDay, 109.8985138888889, -7.364430555555555, 7.0) + 1.0 / 30.0, "HH:MM")
        scrollTo(hasContentDescription("Buka jadwal salat"))
        // The time must be absent before the schedule opens, so the later check shows that the
        // open button revealed it.
        assertTrue(gone(ashar))
        composeRule.onNodeWithContentDescription("Buka jadwal salat").performClick()
        composeRule.onNode(hasText(ashar) and hasAnySibling(hasText(text(R.string.prayer_ashar)))).assertExists()
        composeRule.onNodeWithContentDescription("Tutup jadwal salat").performClick()
        // Closing is confirmed by waiting until the time has left the screen.
        waitFor { gone(ashar) }
    }

    @Test
    fun editedHomeContentIsSavedShownAndTheSocialPageOpensInTheWebView() {
        openHome()
        scrollTo(text(R.string.home_content_edit_button))
        composeRule.onNodeWithText(text(R.string.home_content_edit_button)).performClick()
        field(text(R.string.home_content_profile_input)).performTextInput("Sekolah berdiri 1990.")
        field(text(R.string.home_content_announcement_input)).performTextInput("Libur semester 20 Desember.")
        field(text(R.string.home_content_article_input)).performTextInput("Kiat belajar di rumah.")
        field(text(R.string.home_content_social_url_input)).performTextInput(" sekolah.example/profil ")
        composeRule.onNodeWithText(text(R.string.common_save)).performClick()
        waitForMessage(text(R.string.home_content_msg_saved))
        listOf("Sekolah berdiri 1990.", "Libur semester 20 Desember.", "Kiat belajar di rumah.", "sekolah.example/profil")
            .forEach { scrollTo(it) }

        scrollTo(text(R.string.open))
        composeRule.onNodeWithText(text(R.string.open)).performClick()
        composeRule.waitForIdle()
        var loaded: String? = null
        // onActivity runs on the main thread with the live activity. The WebView is found by
        // walking the decor view, and the !! fails the test if none has been added.
        scenario!!.onActivity { loaded = shadowOf(findWebView(it.window.decorView)!!).lastLoadedUrl }
        assertEquals("https://sekolah.example/profil", loaded)
    }

    @Test
    fun staffHolidaysAreAddedEditedAndDeletedOnTheServer() {
        openHome()
        addOn("Jadwal Libur Staf")
        pickAdmin()
        // performTextReplacement replaces the field's whole text rather than appending to it.
        field("Tanggal (yyyy-MM-dd)").performTextReplacement("2026-03-02")
        composeRule.onNodeWithText("Bulanan").performClick()
        field("Catatan").performTextInput("Cuti")
        composeRule.onNodeWithText(text(R.string.common_save)).performClick()
        waitForMessage(text(R.string.home_holiday_add_success))
        scrollTo("@admin1 • 2026-03-02 • Bulanan")
        // The server's holiday list must hold the saved date.
        assertTrue(serverSchedules().first.contains(""""holidayDate":"2026-03-02""""))

        // The row's two icon buttons: edit, then delete.
        val rowButtons = composeRule.onAllNodes(hasClickAction() and hasAnySibling(hasText("Cuti")) and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text))
        rowButtons[0].performClick()
        field("Tanggal (yyyy-MM-dd)").performTextReplacement("2026-03-09")
        composeRule.onNodeWithText("Mingguan").performClick()
        composeRule.onNodeWithText(text(R.string.common_save)).performClick()
        scrollTo("Jadwal Libur Staf")
        waitForText("@admin1 • 2026-03-09 • Mingguan")
        // Choosing Mingguan is stored on the server as periodType MINGGUAN.
        assertTrue(serverSchedules().first.contains(""""periodType":"MINGGUAN""""))

        rowButtons[1].performClick()
        waitForMessage(text(R.string.home_holiday_delete_success))
        // After the delete, the server's holiday list is an empty JSON array.
        assertEquals("[]", serverSchedules().first)
    }

    @Test
    fun staffBreaksAreAddedEditedDeletedOnTheServerAndNotified() {
        openHome()
        addOn("Jadwal Istirahat Staf")
        pickAdmin()
        // 00:00 to 23:59 covers nearly the whole day, so the break is under way at almost any hour
        // the test runs.
        field("Mulai istirahat").performTextReplacement("00:00")
        field("Selesai istirahat").performTextReplacement("23:59")
        composeRule.onNodeWithText(text(R.string.common_save)).performClick()
        waitForMessage("Jadwal istirahat ditambahkan.")
        scrollTo("@admin1 • 00:00-23:59")
        assertTrue(serverSchedules().second.contains(""""breakEndTime":"23:59""""))
        // The break notification reads the saved schedule: the user's break has begun.
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The worker is built and its doWork called directly inside runBlocking, with no
        // WorkManager scheduling.
        runBlocking { TestListenableWorkerBuilder<StaffBreakNotificationWorker>(context).build().doWork() }
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // Exactly one notification must be posted, and its android.title extra must carry this
        // title.
        assertEquals(listOf("Waktu istirahat dimulai"), notifications.map { it.extras.getString("android.title") })

        // This card's row buttons are found by their content descriptions, unlike the holiday
        // row's buttons.
        composeRule.onNodeWithContentDescription("Edit").performClick()
        field("Selesai istirahat").performTextReplacement("23:30")
        composeRule.onNodeWithText(text(R.string.common_save)).performClick()
        scrollTo("Jadwal Istirahat Staf")
        waitForText("@admin1 • 00:00-23:30")
        assertTrue(serverSchedules().second.contains(""""breakEndTime":"23:30""""))

        composeRule.onNodeWithContentDescription("Delete").performClick()
        waitForMessage("Jadwal istirahat dihapus.")
        // After the delete, the server's break list is an empty JSON array.
        assertEquals("[]", serverSchedules().second)
    }

    @Test
    fun todaysLessonsShowAndTheCardOpensTheTeachingSchedule() {
        val today = LocalDate.now().dayOfWeek.value
        // The lessons are saved after sign-in and before launch, so the home tab reads them on its
        // first load.
        openHome {
            val repository = AppGraph.get(context).teachingScheduleRepository
            runBlocking {
                repository.save(organization, TeachingScheduleDraft(teacherUsername = "admin1", dayOfWeek = today, startTime = "07:00", endTime = "08:20", subjectName = "Matematika", className = "7A"))
                // today % 7 + 1 is the next weekday: Wednesday 3 gives 4, and Sunday 7 wraps to
                // Monday 1.
                repository.save(organization, TeachingScheduleDraft(teacherUsername = "admin1", dayOfWeek = today % 7 + 1, subjectName = "Fisika", className = "7A"))
            }
        }
        scrollTo("Jadwal Mengajar Hari Ini")
        waitForText("07:00-08:20 • Matematika • 7A")
        // The next day's Fisika lesson must not appear among today's lessons.
        assertTrue(gone("07:00-07:40 • Fisika • 7A"))
        composeRule.onNodeWithText("Jadwal Mengajar Hari Ini").performClick()
        // Tapping the card must open the teaching schedule screen, shown by its title.
        waitForText("Jadwal Mengajar")
    }

    /**
     * Searches depth first in child order and returns the first WebView found, or null when no
     * WebView is present.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Built when the test instance is created, before any test method calls field().
     */
    private val hasSetTextAction = SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsActions.SetText)
}
