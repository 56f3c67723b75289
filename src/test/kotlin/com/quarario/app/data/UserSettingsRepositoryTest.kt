/*
 * Checks the round trip between the local AppSettingsStore and the server's copy of a user's
 * settings, against the stub backend. The first sync with a signed-in user uploads the local
 * settings because the server holds none. Later syncs pull the server copy over local changes.
 * saveCurrentToServer replaces that copy, so the following sync restores what was saved.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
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
class UserSettingsRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * The stub backend must be running before any repository call reaches the server.
     */
    @Before
    fun startBackend() = StubBackend.ensureStarted()

    @Test
    fun uploadsLocalSettingsWhenTheServerHasNoneThenPullsThem() = runBlocking {
        // The super user is registered in a fresh organisation, so the server starts with no
        // settings for admin1.
        val org = activeNewOrganization(context).schoolId
        val auth = AuthRepository(context)
        auth.registerOrganizationSuperUser("Admin Satu", "admin1", "admin123", org, "kunci-1", "0811", "admin@sekolah.id", "Jl. Merdeka 1")
        val settingsRepo = UserSettingsRepository(context)
        // Without a session the server refuses.
        assertFalse(settingsRepo.syncFromServer().success)

        assertTrue(auth.login("admin1", "admin123").success)
        val local = AppSettingsStore(context)
        local.setThemeMode(AppThemeMode.DARK)
        local.setNotifications(NotificationPreferences(email = true, quietHoursStart = "22:00"))
        // The server has nothing yet, so this sync sends the local DARK theme and notification
        // choices up.
        assertTrue(settingsRepo.syncFromServer().success)

        local.setThemeMode(AppThemeMode.LIGHT)
        local.setNotifications(NotificationPreferences())
        // The local LIGHT theme and default notifications are overwritten by the copy uploaded
        // above.
        assertEquals("Pengaturan user dimuat dari server.", settingsRepo.syncFromServer().message)
        val pulled = local.settings.first()
        assertEquals(AppThemeMode.DARK, pulled.themeMode)
        assertEquals(NotificationPreferences(email = true, quietHoursStart = "22:00"), pulled.notifications)

        local.setFontScale(AppFontScale.LARGE)
        // Pushes the current local state, including fontScale LARGE, to the server.
        assertTrue(settingsRepo.saveCurrentToServer().success)
        local.setFontScale(AppFontScale.SMALL)
        settingsRepo.syncFromServer()
        // The sync brings back LARGE over the local SMALL, so the save did reach the server.
        assertEquals(AppFontScale.LARGE, local.settings.first().fontScale)
    }
}
