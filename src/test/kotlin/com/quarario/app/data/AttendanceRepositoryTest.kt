/*
 * Exercises AttendanceRepository over a TeacherAttendanceDatabase built with the migration chain
 * from version 1, with StubBackend answering the sync client. Each test builds a repository from a
 * database file and uses its own school id, so its rows on the shared server stay separate. One
 * test writes a version-1 file by hand to check the migrations. Another uses two database files as
 * two devices: one uploads its pending rows, and the other downloads them.
 */
package com.quarario.app.data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations.MIGRATION_1_2
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations.MIGRATION_2_3
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations.MIGRATION_3_4
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations.MIGRATION_4_5
import com.quarario.app.data.TeacherAttendanceDatabaseMigrations.MIGRATION_5_6
import com.quarario.stub.StubBackend
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun startBackend() = StubBackend.ensureStarted()

    /** The database as FinanceRepository builds it. */
    private fun database(name: String = "teacher_attendance.db") =
        Room.databaseBuilder(context, TeacherAttendanceDatabase::class.java, name)
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6)
            .build()

    /**
     * Wires the repository to the three DAOs of one database and to a new sync client, so two
     * databases act as two devices that share only the server.
     */
    private fun repository(db: TeacherAttendanceDatabase) = AttendanceRepository(
        context,
        db.teacherAttendanceDao(),
        db.prayerAttendanceDao(),
        db.staffReminderLogDao(),
        TeacherAttendanceSyncClient(context)
    )

    /**
     * A submission at the current time with fixed coordinates and photo and an empty location
     * label, which the repository fills from the coordinates.
     */
    private fun draft(school: String, type: TeacherAttendanceType, note: String = "") = TeacherAttendanceDraft(
        teacherName = "Bu Sari",
        teacherUsername = "sari",
        teacherRole = "GURU",
        schoolId = school,
        attendanceType = type,
        activityNote = note,
        latitude = -6.2,
        longitude = 106.816666,
        locationLabel = "",
        photoBase64 = "Zm90bw==",
        timestamp = System.currentTimeMillis()
    )

    @Test
    fun checkInCheckOutAndActivityAreStoredAndUploadedAndASecondCheckInIsRefused() = runBlocking {
        val repo = repository(database())
        val checkIn = repo.submitTeacherAttendance(draft("sekolah-presensi", TeacherAttendanceType.CHECK_IN))
        assertTrue(checkIn.success)
        assertEquals(context.getString(R.string.staff_attendance_submit_success_check_in), checkIn.message)
        // With the label empty, it is built from the coordinates at five decimals: -6.2 becomes
        // -6.20000 and 106.816666 rounds to 106.81667.
        assertEquals("Lat -6.20000, Lng 106.81667", checkIn.attendance!!.locationLabel)
        // The record is already marked synced when submit returns, so the upload happens during
        // submission.
        assertTrue(checkIn.attendance!!.isSynced)

        // A second check-in is refused and returns the first record, as the matching attendanceId
        // shows.
        val again = repo.submitTeacherAttendance(draft("sekolah-presensi", TeacherAttendanceType.CHECK_IN))
        assertFalse(again.success)
        assertEquals(context.getString(R.string.staff_attendance_check_in_once_only), again.message)
        assertEquals(checkIn.attendance!!.attendanceId, again.attendance!!.attendanceId)

        // Check-out and an activity with a note are still accepted after the check-in.
        assertTrue(repo.submitTeacherAttendance(draft("sekolah-presensi", TeacherAttendanceType.CHECK_OUT)).success)
        assertTrue(repo.submitTeacherAttendance(draft("sekolah-presensi", TeacherAttendanceType.ACTIVITY, "Rapat")).success)

        val local = repo.observeTeacherAttendance("sari", "sekolah-presensi").first()
        assertEquals(setOf(TeacherAttendanceType.CHECK_IN, TeacherAttendanceType.CHECK_OUT, TeacherAttendanceType.ACTIVITY), local.map { it.attendanceType }.toSet())
        // A separate client reads the server directly; the count of 3 leaves out the refused
        // check-in, and photo and latitude arrive unchanged.
        val onServer = TeacherAttendanceSyncClient(context).listAttendance("sekolah-presensi", "sari")
        assertEquals(3, onServer.size)
        assertTrue(onServer.all { it.photoBase64 == "Zm90bw==" && it.latitude == -6.2 })
    }

    @Test
    fun deletingARecordRemovesItOnce() = runBlocking {
        val repo = repository(database())
        val id = repo.submitTeacherAttendance(draft("sekolah-hapus", TeacherAttendanceType.CHECK_IN)).attendance!!.attendanceId
        // Deleting returns true when a row was removed and false once the id is gone.
        assertTrue(repo.deleteTeacherAttendance(id))
        assertFalse(repo.deleteTeacherAttendance(id))
        assertEquals(emptyList<TeacherAttendanceRecord>(), repo.observeTeacherAttendance("sari", "sekolah-hapus").first())
    }

    @Test
    fun prayerAttendanceKeepsOneRowPerUserPrayerAndDay() = runBlocking {
        val repo = repository(database())
        // The username is padded; the read with "Sari" below finds the rows, so it is trimmed on
        // submit.
        suspend fun submit(prayer: PrayerAttendancePrayer, status: PrayerAttendanceStatus) =
            repo.submitPrayerAttendance("Bu Sari", " Sari ", "GURU", "sekolah-sholat", prayer, status, "")
        assertTrue(submit(PrayerAttendancePrayer.SUBUH, PrayerAttendanceStatus.LATE))
        // A second SUBUH mark for the same user and day replaces the LATE one instead of adding a
        // row.
        assertTrue(submit(PrayerAttendancePrayer.SUBUH, PrayerAttendanceStatus.CONGREGATION))
        assertTrue(submit(PrayerAttendancePrayer.DZUHUR, PrayerAttendanceStatus.ALONE))

        // associate keys rows by prayer, so the map must hold exactly SUBUH with its later status
        // and DZUHUR with its own.
        val rows = repo.observePrayerAttendance("Sari", "sekolah-sholat").first().associate { it.prayer to it.status }
        assertEquals(
            mapOf(PrayerAttendancePrayer.SUBUH to PrayerAttendanceStatus.CONGREGATION, PrayerAttendancePrayer.DZUHUR to PrayerAttendanceStatus.ALONE),
            rows
        )
    }

    @Test
    fun pendingRowsUploadInChunksAndAnotherDeviceDownloadsThem() = runBlocking {
        val school = "sekolah-sinkron"
        val deviceA = database("device_a.db")
        // 41 rows with distinct ids, users and times are written straight to the DAO, so the sync
        // below has them all to upload.
        deviceA.teacherAttendanceDao().upsertAll((1..41).map {
            TeacherAttendanceEntity(
                attendanceId = "hadir-$it", teacherName = "Guru $it", teacherUsername = "guru$it", teacherRole = "GURU",
                schoolId = school, status = "PRESENT", attendanceDate = "2024-05-06", latitude = 0.0, longitude = 0.0,
                locationLabel = "", photoBase64 = "", timestamp = it * 1000L, updatedAtMs = it * 1000L
            )
        })
        // The prayer id joins school, lowercase username, lowercase prayer and date with '|'.
        deviceA.prayerAttendanceDao().upsert(
            PrayerAttendanceEntity(
                prayerAttendanceId = "$school|guru1|ashar|2024-05-06", teacherName = "Guru 1", teacherUsername = "guru1",
                teacherRole = "GURU", schoolId = school, prayer = "ASHAR", status = "CONGREGATION",
                attendanceDate = "2024-05-06", timestamp = 1000L, updatedAtMs = 1000L
            )
        )
        val repoA = repository(deviceA)
        // Both uploads must succeed and leave no pending row in either table.
        assertTrue(repoA.syncPendingTeacherAttendance())
        assertTrue(repoA.syncPendingPrayerAttendance())
        assertEquals(0, deviceA.teacherAttendanceDao().pendingSync(100).size)
        assertEquals(0, deviceA.prayerAttendanceDao().pendingSync(100).size)

        val repoB = repository(database("device_b.db"))
        // An empty username with includeAllUsers fetches every teacher of the school, so all 41
        // rows arrive on the second database.
        assertTrue(repoB.refreshTeacherAttendanceFromServer(school, "", includeAllUsers = true))
        assertTrue(repoB.refreshPrayerAttendanceFromServer(school, "guru1"))
        val staff = repoB.observeTeacherAttendance("", school, includeAllUsers = true).first()
        assertEquals(41, staff.size)
        // Rows downloaded from the server are stored as already synced.
        assertTrue(staff.all { it.isSynced })
        assertEquals(PrayerAttendanceStatus.CONGREGATION, repoB.observePrayerAttendance("guru1", school).first().single().status)
    }

    @Test
    fun reminderLogReturnsTheLatestAndCountsPerUserDateAndMethod() = runBlocking {
        val repo = repository(database())
        // Two AUTO reminders and one WHATSAPP reminder for the same user and day, at increasing
        // times.
        repo.insertStaffReminderLog("s1", "2024-05-06", "sari", "Bu Sari", "GURU", "AUTO", "SENT", 1000L, "Pengingat")
        repo.insertStaffReminderLog("s1", "2024-05-06", "sari", "Bu Sari", "GURU", "AUTO", "SENT", 2000L, "Pengingat")
        repo.insertStaffReminderLog("s1", "2024-05-06", "sari", "Bu Sari", "GURU", "WHATSAPP", "SENT", 3000L, "Pengingat")
        // A blank username is refused: the insert returns 0, and the three-row list below shows
        // that no row was added.
        assertEquals(0L, repo.insertStaffReminderLog("s1", "2024-05-06", " ", "", "", "AUTO", "SENT", 4000L, ""))

        // The latest AUTO time is 2000, not 3000, because the 3000 row uses the WHATSAPP method.
        assertEquals(2000L, repo.getLatestStaffReminderSentAt("s1", "2024-05-06", "sari", "AUTO"))
        assertEquals(2, repo.countStaffReminderByUserDateMethod("s1", "2024-05-06", "sari", "AUTO"))
        // The log lists every method, newest first.
        assertEquals(listOf(3000L, 2000L, 1000L), repo.observeStaffReminderLogs("s1", "2024-05-06").first().map { it.sentAtMs })
    }

    @Test
    fun aVersionOneDatabaseMigratesToTheSchemaTheEntitiesDeclare() = runBlocking {
        // Writes the version-1 teacher_attendance table by hand, with a status column and a
        // platform column, as the starting point for the migrations.
        val file = context.getDatabasePath("teacher_attendance_v1.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL(
                "CREATE TABLE teacher_attendance (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, attendanceId TEXT NOT NULL, " +
                    "teacherName TEXT NOT NULL, teacherUsername TEXT NOT NULL, teacherRole TEXT NOT NULL, schoolId TEXT NOT NULL, " +
                    "status TEXT NOT NULL, attendanceDate TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, " +
                    "locationLabel TEXT NOT NULL, photoBase64 TEXT NOT NULL, timestamp INTEGER NOT NULL, " +
                    "updatedAtMs INTEGER NOT NULL, platform TEXT NOT NULL)"
            )
            db.execSQL("CREATE UNIQUE INDEX index_teacher_attendance_attendanceId ON teacher_attendance (attendanceId)")
            db.execSQL(
                "INSERT INTO teacher_attendance VALUES (1, 'lama', 'Bu Sari', 'sari', 'GURU', 's1', 'PRESENT', '2024-05-06', " +
                    "0, 0, '', '', 1000, 1000, 'ANDROID')"
            )
            // With user_version 1, Room applies the registered migrations from version 1 onward
            // when database() opens this file.
            db.version = 1
        }
        val migrated = database("teacher_attendance_v1.db")
        val row = migrated.teacherAttendanceDao().listByTeacherDate("s1", "sari", "2024-05-06").single()
        // The old PRESENT status becomes a CHECK_IN attendance type, and the migrated row is not
        // synced, so it joins the pending queue.
        assertEquals("CHECK_IN", row.attendanceType)
        assertFalse(row.isSynced)
        assertEquals(1, migrated.teacherAttendanceDao().pendingSync(10).size)
        // The count query only works if the migrations created the reminder log table, and the
        // table starts empty.
        assertEquals(0, migrated.staffReminderLogDao().countByUserDateMethod("s1", "2024-05-06", "sari", "AUTO"))
    }
}
