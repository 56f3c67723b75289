/*
 * Fills a home-screen collection widget with the signed-in member's attendance entries for today,
 * and can also report which of the last few days have a prayer record. onDataSetChanged resolves
 * the selected school, then the user logged in for it, then that user's rows, and stores them in
 * rows and currentUser. getCount, getViewAt and getItemId then read that snapshot, and prayerDays
 * reads currentUser, so it finds records only after a refresh. Both Room databases open lazily on
 * first use and are closed together in onDestroy.
 */
package com.quarario.app.widget

import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.room.Room
import androidx.room.RoomDatabase
import com.quarario.app.R
import com.quarario.app.data.AppUserEntity
import com.quarario.app.data.AuthDatabase
import com.quarario.app.data.AuthSessionStore
import com.quarario.app.data.SchoolAccountStore
import com.quarario.app.data.TeacherAttendanceDatabase
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations
import com.quarario.app.data.TeacherAttendanceEntity
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import java.time.LocalDate
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.runBlocking

class PresensiWidgetFactory(
    private val context: Context
) : RemoteViewsService.RemoteViewsFactory {
    private val appContext = context.applicationContext
    private val authSessionStore = AuthSessionStore(appContext)
    private val schoolAccountStore = SchoolAccountStore(appContext)
    /**
     * Holds only the databases whose lazy builder actually ran, so onDestroy closes just those.
     */
    private val openedDatabases = mutableListOf<RoomDatabase>()

    private val authDatabase by lazy {
        Room.databaseBuilder(
            appContext,
            AuthDatabase::class.java,
            AUTH_DATABASE_NAME
        ).fallbackToDestructiveMigration().build().also { openedDatabases += it }
    }

    /**
     * Stored versions 1 to 5 migrate in place to 6; any other version is rebuilt empty.
     */
    private val attendanceDatabase by lazy {
        Room.databaseBuilder(
            appContext,
            TeacherAttendanceDatabase::class.java,
            TEACHER_ATTENDANCE_DATABASE_NAME
        )
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_1_2)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_2_3)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_3_4)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_4_5)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_5_6)
            .fallbackToDestructiveMigration()
            .build()
            .also { openedDatabases += it }
    }

    /**
     * Snapshot read by getCount, getViewAt and getItemId; it changes only in onDataSetChanged and
     * onDestroy.
     */
    private var rows: List<TeacherAttendanceEntity> = emptyList()
    private var currentUser: AppUserEntity? = null

    /**
     * Nothing is opened here; the databases are built on the first refresh that reaches them.
     */
    override fun onCreate() = Unit

    override fun onDataSetChanged() {
        // runBlocking makes the suspending store and DAO calls finish before this method returns,
        // so the host reads the new rows right after.
        runBlocking {
            val selectedSchoolId = schoolAccountStore.getSchoolAccount().schoolId.trim()
            // With no school selected, both the user and the rows are cleared rather than kept
            // from the previous refresh.
            if (selectedSchoolId.isBlank()) {
                currentUser = null
                rows = emptyList()
                return@runBlocking
            }

            val loggedId = authSessionStore.getLoggedUserIdForSchool(selectedSchoolId)
            // No logged id for this school leaves currentUser null, which the next check turns
            // into an empty list.
            currentUser = loggedId?.let { authDatabase.appUserDao().findById(it) }
            val user = currentUser
            if (user == null) {
                rows = emptyList()
                return@runBlocking
            }

            // The user's own school id wins; the selected one is used only when the user's is
            // blank.
            val schoolId = user.schoolId.trim().ifBlank { selectedSchoolId }
            val teacherId = user.username.trim()
            rows = if (schoolId.isBlank() || teacherId.isBlank()) {
                emptyList()
            } else {
                // Only today's entries are shown in the widget
                val today = LocalDate.now().toString()
                attendanceDatabase.teacherAttendanceDao()
                    .listByTeacherDate(schoolId, teacherId, today)
            }
        }
    }

    override fun onDestroy() {
        rows = emptyList()
        openedDatabases.forEach { it.close() }
        openedDatabases.clear()
    }

    /**
     * For each of the last [days] days, oldest first, whether the member that onDataSetChanged
     * loaded has a prayer record on it; no member gives no records.
     */
    fun prayerDays(days: Int): List<Boolean> = runBlocking {
        // Example: days = 3 queries today minus 2 through today and yields three flags, oldest
        // first; days = 0 yields an empty list because -1 downTo 0 has no steps.
        val today = LocalDate.now()
        val recorded = currentUser?.let { user ->
            attendanceDatabase.prayerAttendanceDao().listByTeacherDateRange(
                user.schoolId.trim().ifBlank { schoolAccountStore.getSchoolAccount().schoolId.trim() },
                user.username.trim(),
                today.minusDays(days - 1L).toString(),
                today.toString()
            ).map { it.attendanceDate }
        }.orEmpty()
        (days - 1 downTo 0).map { today.minusDays(it.toLong()).toString() in recorded }
    }

    override fun getCount(): Int = rows.size

    override fun getViewAt(position: Int): RemoteViews {
        // A position past the list, possible if the rows shrank, yields a blank item instead of
        // throwing.
        val item = rows.getOrNull(position)
            ?: return RemoteViews(context.packageName, R.layout.widget_presensi_item)
        val status = TeacherAttendanceStatus.fromRaw(item.status)
        val type = TeacherAttendanceType.fromRaw(item.attendanceType)
        // Note first, then location, then a fixed placeholder string.
        val detailLabel = item.activityNote.trim().ifBlank {
            item.locationLabel.trim().ifBlank {
                context.getString(R.string.presensi_widget_no_note)
            }
        }

        return RemoteViews(context.packageName, R.layout.widget_presensi_item).apply {
            setTextViewText(
                R.id.presensi_widget_item_title,
                "${context.getString(type.widgetLabelResId())} - ${context.getString(status.widgetLabelResId())}"
            )
            setTextViewText(
                R.id.presensi_widget_item_time,
                widgetTimeLabel(item.timestamp)
            )
            setTextViewText(R.id.presensi_widget_item_note, detailLabel)
            setTextViewText(
                R.id.presensi_widget_item_sync,
                if (item.isSynced) {
                    context.getString(R.string.home_attendance_widget_synced)
                } else {
                    context.getString(R.string.tx_sync_pending)
                }
            )
            // Calls setColorFilter(int) on the dot view by name, tinting it with the status
            // colour.
            setInt(R.id.presensi_widget_item_status_dot, "setColorFilter", status.widgetColor())

            // Fill-in intents are merged into the collection's pending-intent template, so this
            // action and extra only reach whatever that template opens.
            val fillInIntent = Intent().apply {
                action = "com.quarario.app.action.OPEN_STAFF_ATTENDANCE"
                putExtra("open_staff_attendance", true)
            }
            setOnClickFillInIntent(R.id.presensi_widget_item_root, fillInIntent)
        }
    }

    /**
     * Null lets the host show its default loading view.
     */
    override fun getLoadingView(): RemoteViews? = null

    /**
     * Blank and filled items share one layout, so a single view type covers both.
     */
    override fun getViewTypeCount(): Int = 1

    /**
     * Uses the entity id so hasStableIds holds across refreshes; out-of-range positions fall back
     * to the position itself.
     */
    override fun getItemId(position: Int): Long = rows.getOrNull(position)?.id ?: position.toLong()

    override fun hasStableIds(): Boolean = true

    /**
     * An exhaustive when over the enum, so a new constant fails compilation until it gets a label
     * here and in the two functions below.
     */
    private fun TeacherAttendanceType.widgetLabelResId(): Int = when (this) {
        TeacherAttendanceType.CHECK_IN -> R.string.staff_attendance_type_check_in
        TeacherAttendanceType.CHECK_OUT -> R.string.staff_attendance_type_check_out
        TeacherAttendanceType.ACTIVITY -> R.string.staff_attendance_type_activity
    }

    private fun TeacherAttendanceStatus.widgetLabelResId(): Int = when (this) {
        TeacherAttendanceStatus.PRESENT -> R.string.staff_attendance_status_present
        TeacherAttendanceStatus.LATE -> R.string.staff_attendance_status_late
        TeacherAttendanceStatus.SICK -> R.string.staff_attendance_status_sick
        TeacherAttendanceStatus.LEAVE -> R.string.staff_attendance_status_leave
    }

    // Status dot tint (ARGB)
    private fun TeacherAttendanceStatus.widgetColor(): Int = when (this) {
        TeacherAttendanceStatus.PRESENT -> 0xFF2E7D32.toInt()
        TeacherAttendanceStatus.LATE -> 0xFFEF6C00.toInt()
        TeacherAttendanceStatus.SICK -> 0xFFF9A825.toInt()
        TeacherAttendanceStatus.LEAVE -> 0xFFFBC02D.toInt()
    }

    private fun widgetTimeLabel(timestamp: Long): String {
        // Zero or negative timestamps show a dash instead of a time near the epoch.
        if (timestamp <= 0L) return "-"
        // Formats as 24-hour hours and minutes in the device's default time zone; for example,
        // half past two in the afternoon gives 14:30.
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))
    }

    companion object {
        private const val AUTH_DATABASE_NAME = "auth.db"
        private const val TEACHER_ATTENDANCE_DATABASE_NAME = "teacher_attendance.db"
    }
}
