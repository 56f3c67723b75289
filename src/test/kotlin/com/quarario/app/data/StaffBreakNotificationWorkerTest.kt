/*
 * Checks that StaffBreakNotificationWorker posts a break-start and a break-end notification for
 * the logged-in user's own entry in the school's staff break schedule. The local helper saves a
 * schedule into HomeContentStore under the active organisation and runs the worker once. It then
 * returns the sorted titles of all notifications the shadow NotificationManager holds. The manager
 * is never cleared between runs, so each list also holds what earlier runs posted. The third count
 * staying at 2 shows that nothing new was posted during quiet hours.
 */
package com.quarario.app.data

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StaffBreakNotificationWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun postsTheStartAndEndOfTheUsersBreakAndNothingInQuietHours() = runBlocking {
        // POST_NOTIFICATIONS is granted on the shadow application before the worker runs.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val org = activeNewOrganization(context).schoolId
        val auth = AuthRepository(context)
        check(auth.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", org, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1").success)
        // The schedule entry for this user is written as "Admin1", which differs from the login
        // name only in case.
        check(auth.login("admin1", "admin123").success)
        val settings = AppSettingsStore(context)
        // The first two runs use default preferences; only the last run turns quiet hours on.
        settings.setNotifications(NotificationPreferences())
        val notifications = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        // Another staff member's break comes first in the schedule and is passed over.
        suspend fun runWithBreak(id: String, start: String, end: String): List<String> {
            val schedule = """[{"id":"x","username":"budi","breakStartTime":"0:00","breakEndTime":"23:59"},""" +
                """{"id":"$id","staffName":"Admin Satu","username":"Admin1","breakStartTime":"$start","breakEndTime":"$end"}]"""
            HomeContentStore(context).saveHomeContent(org, HomeContent(staffBreakSchedulesJson = schedule))
            TestListenableWorkerBuilder<StaffBreakNotificationWorker>(context).build().doWork()
            // The !! throws if a posted notification has no title extra, and sorting makes the
            // order of posting irrelevant.
            return notifications.allNotifications.map { it.extras.getString("android.title")!! }.sorted()
        }
        // A break from 0:00 to 23:59 has started (at any minute but the last); one that ends at its start is over.
        assertEquals(listOf("Waktu istirahat dimulai"), runWithBreak("b1", "0:00", "23:59"))
        assertEquals(listOf("Waktu istirahat dimulai", "Waktu istirahat selesai"), runWithBreak("b2", "0:00", "0:00"))
        // Quiet hours that begin and end at the same time last the whole day.
        settings.setNotifications(NotificationPreferences(quietHoursEnabled = true, quietHoursStart = "07:00", quietHoursEnd = "07:00"))
        // Only the count is checked.
        assertEquals(2, runWithBreak("b3", "0:00", "0:00").size)
    }
}
