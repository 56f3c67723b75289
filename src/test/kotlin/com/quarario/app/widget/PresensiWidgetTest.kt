/*
 * Checks that the home-screen attendance widget shows the logged-in user's attendance for today,
 * using Robolectric with a stub backend and on-disk Room databases. The school account, the user
 * row and the session are saved first, so the widget and the repository know which school and user
 * to read. The test then stores prayer records and submits a staff attendance, and expects the
 * widget to be redrawn. It checks the redrawn view in three ways: the pixels of the heatmap
 * bitmap, the rows built by the list service's factory, and the activities the two buttons start.
 */
package com.quarario.app.widget

import android.app.Application
import android.appwidget.AppWidgetManager
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RemoteViewsAdapter
import android.widget.TextView
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import com.quarario.app.data.AppUserEntity
import com.quarario.app.data.AttendanceRepository
import com.quarario.app.data.AuthDatabase
import com.quarario.app.data.AuthSessionStore
import com.quarario.app.data.PrayerAttendanceEntity
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.SchoolAccountStore
import com.quarario.app.data.TeacherAttendanceDatabase
import com.quarario.app.data.TeacherAttendanceDraft
import com.quarario.app.data.TeacherAttendanceSyncClient
import com.quarario.stub.StubBackend
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PresensiWidgetTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun widgetListsTodaysAttendanceOfTheLoggedInUserAndItsButtonsOpenTheApp() = runBlocking {
        SchoolAccountStore(context).saveSchoolAccount(SchoolAccount(schoolName = "SD Widget", schoolId = "sekolah-widget", keyId = "k1"))
        // The id Room returns from insert is the key the session store saves below. The account,
        // the user and every record share "sekolah-widget", so they all belong to one school.
        val userId = Room.databaseBuilder(context, AuthDatabase::class.java, "auth.db").build().appUserDao().insert(
            AppUserEntity(
                schoolId = "sekolah-widget", schoolKeyId = "k1", fullName = "Bu Sari", username = "sari", photoBase64 = "",
                password = "", role = "GURU", studentName = null, phoneNumber = "", email = "", address = "",
                status = "ACTIVE", accessProfileRaw = "", createdAt = 0L
            )
        )
        AuthSessionStore(context).saveLoggedUserIdForSchool("sekolah-widget", userId)

        // A fresh host view on each update, as a launcher applies the views into its host.
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        widgets.setAlwaysRecreateViewsDuringUpdate(true)
        val widgetId = widgets.createWidget(PresensiWidgetProvider::class.java, R.layout.widget_presensi)
        // This view is captured before any attendance exists, so it can be compared with the view
        // after the submission.
        val before = widgets.getViewFor(widgetId)

        val db = Room.databaseBuilder(context, TeacherAttendanceDatabase::class.java, "teacher_attendance.db").build()
        // Prayer records of three days ago and of today, for the heatmap of the last 7 days.
        listOf(3L, 0L).forEach { ago ->
            val date = LocalDate.now().minusDays(ago).toString()
            // The ids are built from user, prayer and date, so the two days give two separate
            // rows.
            db.prayerAttendanceDao().upsert(
                PrayerAttendanceEntity(
                    prayerAttendanceId = "sari|subuh|$date", teacherName = "Bu Sari", teacherUsername = "sari", teacherRole = "GURU",
                    schoolId = "sekolah-widget", prayer = "SUBUH", status = "CONGREGATION", attendanceDate = date, timestamp = 0L, updatedAtMs = 0L
                )
            )
        }
        // Submitting through the repository is what must trigger a widget update. Because views
        // are recreated on each update, assertNotSame below shows that an update really happened.
        AttendanceRepository(
            context, db.teacherAttendanceDao(), db.prayerAttendanceDao(), db.staffReminderLogDao(), TeacherAttendanceSyncClient(context)
        ).submitTeacherAttendance(
            TeacherAttendanceDraft(
                teacherName = "Bu Sari", teacherUsername = "sari", teacherRole = "GURU", schoolId = "sekolah-widget",
                latitude = 0.0, longitude = 0.0, locationLabel = "Gerbang", photoBase64 = "", timestamp = System.currentTimeMillis()
            )
        )
        val view = widgets.getViewFor(widgetId)
        assertNotSame(before, view)

        // Seven cells, oldest first: the days with a prayer record share a colour no other day has.
        val heatmap = (view.requireViewById<ImageView>(R.id.presensi_widget_prayer_heatmap).drawable as BitmapDrawable).bitmap
        // Samples the centre of each of seven equal-width cells at mid-height. For a width of 140,
        // x = 10 for cell 0 and x = 130 for cell 6.
        val cells = (0 until 7).map { heatmap.getPixel((2 * it + 1) * heatmap.width / 14, heatmap.height / 2) }
        // With the oldest day first, today is cell 6 and three days ago is cell 3. Those two cells
        // must match each other, and every other cell must match cell 0.
        assertEquals(List(7) { if (it == 3 || it == 6) cells[6] else cells[0] }, cells)
        // Without this check, a heatmap of a single colour would also pass the assertion above.
        assertNotEquals(cells[0], cells[6])

        // The host reloads the list from the service the widget's list names.
        val serviceIntent = (view.requireViewById<ListView>(R.id.presensi_widget_list).adapter as RemoteViewsAdapter).remoteViewsServiceIntent
        assertEquals(PresensiWidgetService::class.java.name, serviceIntent.component!!.className)
        // The service is built from the same intent the list's adapter carries, so the factory is
        // the one the host would use.
        val factory = Robolectric.buildService(PresensiWidgetService::class.java, serviceIntent).create().get().onGetViewFactory(serviceIntent)
        // The factory is asked to load its data before count is read, in the same order a widget
        // host uses.
        factory.onDataSetChanged()
        // Only the one staff attendance is listed; the prayer records appear in the heatmap only.
        assertEquals(1, factory.count)
        // Applying the RemoteViews into a parent inflates a real view whose text can be read.
        val item = factory.getViewAt(0).apply(context, FrameLayout(context))
        assertEquals("Masuk - Hadir", item.requireViewById<TextView>(R.id.presensi_widget_item_title).text.toString())
        // The note shows the draft's locationLabel.
        assertEquals("Gerbang", item.requireViewById<TextView>(R.id.presensi_widget_item_note).text.toString())

        for ((button, action) in listOf(
            R.id.presensi_widget_button to "com.quarario.app.action.OPEN_STAFF_ATTENDANCE",
            R.id.presensi_widget_prayer_button to "com.quarario.app.action.OPEN_PRAYER_ATTENDANCE"
        )) {
            // Clicking fires the button's PendingIntent.
            view.requireViewById<View>(button).performClick()
            // Reading nextStartedActivity removes it from the queue, so each loop pass sees only
            // the activity its own click started.
            val started = shadowOf(context).nextStartedActivity
            assertEquals(action, started.action)
            // The intent must resolve through the manifest to MainActivity, not just carry the
            // expected action.
            assertEquals("com.quarario.app.MainActivity", context.packageManager.resolveActivity(started, 0)!!.activityInfo.name)
        }
    }
}
