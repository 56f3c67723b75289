/*
 * Runs StaffAutoReminderWorker twice for an organisation and then counts today's reminder logs per
 * username. The organisation has a checked-in super user, a staff member registered through
 * AuthRepository, and two GURU users posted straight to the stub server and pulled in by
 * syncUsersFromServerIfNeeded. Seeded logs decide who may be reminded: budi already has three AUTO
 * logs today, and citra has one from two hours ago. The expected result is one new log for citra
 * and none for budi. That points to a daily limit of three, and to a cooldown no longer than two
 * hours but longer than the gap between the two runs.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.time.LocalDate
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaffAutoReminderWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun remindsStaffWithoutCheckInWithinTheDailyLimitAndCooldown() = runBlocking {
        val org = activeNewOrganization(context).schoolId
        val auth = AuthRepository(context)
        // check throws IllegalStateException on failure, which ends the test before the worker
        // runs.
        check(auth.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", org, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1").success)
        check(auth.register("Siti", "siti", "siti123", org, "kunci-1", "", "0812", "siti@sekolah.id", "Jl. Mawar 2").success)
        for (name in listOf("budi", "citra")) {
            // These users are made on the stub server as ACTIVE GURU accounts, not through the
            // app.
            val user = JSONObject().put("action", "registerUser").put("schoolId", org).put("username", name)
            postToStub(context, user.put("password", "rahasia").put("fullName", name).put("role", "GURU").put("status", "ACTIVE"))
        }
        // The app only learns of budi and citra through this sync; the !! fails the test if the
        // sync returns null.
        check(auth.syncUsersFromServerIfNeeded()!!.success)

        val finance = FinanceRepository(context)
        // teacherUsername differs from the registered admin1 in case and by a trailing space, yet
        // the admin gets no reminder below.
        val checkIn = TeacherAttendanceDraft(
            teacherName = "Admin Satu", teacherUsername = "ADMIN1 ", teacherRole = "SUPER_USER", schoolId = org,
            attendanceType = TeacherAttendanceType.CHECK_IN, activityNote = "", latitude = 0.0, longitude = 0.0,
            locationLabel = "Kantor", photoBase64 = "", timestamp = System.currentTimeMillis()
        )
        check(finance.submitTeacherAttendance(checkIn).success)
        // Budi had his three reminders today; Citra had one two hours ago, past the cooldown.
        val today = LocalDate.now().toString()
        val hour = 60 * 60 * 1000L
        val now = System.currentTimeMillis()
        // Gives budi three SENT logs dated today, at 5, 4 and 3 hours before now.
        listOf(5, 4, 3).forEach { finance.insertStaffReminderLog(org, today, "budi", "budi", "GURU", "AUTO", "SENT", now - it * hour, "") }
        finance.insertStaffReminderLog(org, today, "citra", "citra", "GURU", "AUTO", "SENT", now - 2 * hour, "")

        // Each call builds a new worker, and doWork must return success both times.
        suspend fun run() = assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<StaffAutoReminderWorker>(context).build().doWork())
        run()
        // The checked-in admin and the visitor are left out; a second run falls in Citra's cooldown.
        run()
        val logs = finance.observeStaffReminderLogs(org, today).first()
        // budi stays at 3, and citra goes from 1 to 2: the first run adds her one log and the
        // second run adds none.
        assertEquals(mapOf("budi" to 3, "citra" to 2), logs.groupingBy { it.username }.eachCount())
        // The newest log is the one the worker just wrote for citra, with this preview text.
        assertEquals("AUTO reminder absensi untuk citra (@citra)", logs.maxBy { it.sentAtMs }.messagePreview)
    }
}
