/*
 * Checks that attendance settings keep global check-in and check-out times trimmed, and that
 * per-user times override them, with usernames matched after trimming and regardless of case.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AttendanceSettingsStoreTest {
    @Test
    fun globalTimesApplyUnlessTheUserHasOwn() = runBlocking {
        val store = AttendanceSettingsStore(ApplicationProvider.getApplicationContext<Context>())
        store.saveSettings(AttendanceSettings(checkInTime = " 06:45 ", checkOutTime = "15:00"))
        store.saveUserSettings(" Guru ", AttendanceUserSettings("07:30", "13:00"))

        val settings = store.observeSettings().first()
        assertEquals("06:45", settings.checkInTime)
        // "GURU" finds the times saved under " Guru ", while "staf" has no times of its own and
        // falls back to the global 06:45 and 15:00.
        assertEquals(AttendanceUserSettings("07:30", "13:00"), settings.forUsername("GURU"))
        assertEquals(AttendanceUserSettings("06:45", "15:00"), settings.forUsername("staf"))
    }
}
