/*
 * Drives AppSettingsStore through its suspending setters and checks each effect by taking the
 * first value of its settings flow. Inputs are often padded or differently cased, so the expected
 * values show the trimming, lowercasing and skipping the store applies before it saves.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSettingsStoreTest {
    private val store = AppSettingsStore(ApplicationProvider.getApplicationContext<Context>())

    @Test
    fun displaySettingsChangeAndGoToAndFromTheServerForm() = runBlocking {
        store.setThemeMode(AppThemeMode.DARK)
        store.setFontScale(AppFontScale.LARGE)
        // The tag is padded and upper-case; the expected "en" below shows that the store trims and
        // lowercases it.
        store.setLanguageTag(" EN ")
        store.setNotifications(NotificationPreferences(email = true, quietHoursEnabled = true))
        assertEquals(
            UserServerSettings(AppThemeMode.DARK, AppFontScale.LARGE, "en", NotificationPreferences(email = true, quietHoursEnabled = true)),
            store.settings.first().toUserServerSettings(),
        )

        // An unknown server language is stored as given and read back as "id".
        store.applyServerSettings(UserServerSettings(themeMode = AppThemeMode.LIGHT, languageTag = "fr"))
        // Applying server settings replaces every field, so the earlier LARGE font and email
        // notifications give way to the UserServerSettings defaults, and the unknown language also
        // compares equal to the default.
        assertEquals(UserServerSettings(themeMode = AppThemeMode.LIGHT), store.settings.first().toUserServerSettings())
    }

    @Test
    fun pinIsSetVerifiedAndCleared() = runBlocking {
        // The PIN is padded with spaces; the check below with the bare digits shows that it is
        // trimmed before it is stored.
        store.setPin(" 4321 ")
        val locked = store.settings.first()
        assertTrue(locked.pinEnabled)
        // verifyPin is given the settings snapshot read above as its second argument.
        assertTrue(store.verifyPin("4321", locked))
        assertFalse(store.verifyPin("1234", locked))

        store.clearPin()
        assertFalse(store.settings.first().pinEnabled)
    }

    @Test
    fun pinOutsideFourToSixDigitsIsRefused() {
        // Three digits, seven digits and a non-digit each make setPin throw
        // IllegalArgumentException.
        for (pin in listOf("123", "1234567", "12a4")) {
            assertThrows(IllegalArgumentException::class.java) { runBlocking { store.setPin(pin) } }
        }
    }

    @Test
    fun loginsAreRecordedNewestFirst() = runBlocking {
        // The username is padded; the expected pair below shows that it is stored trimmed.
        store.recordLogin(" guru ", "Pixel 7")
        store.recordLogin("admin", "Tablet")
        // The newest login, admin, must come first, followed by the earlier one.
        val latest = store.settings.first().loginHistory.take(2)
        assertEquals(listOf("admin" to "Tablet", "guru" to "Pixel 7"), latest.map { it.username to it.deviceLabel })
    }

    @Test
    fun repeatedAndGuestLoginsAreSkippedAndHistoryKeepsTwenty() = runBlocking {
        store.recordLogin("bendahara", "A")
        // This login differs only in case, so it counts as a repeat and adds no entry.
        store.recordLogin("BENDAHARA", "B")
        store.recordLogin("Pengunjung", "C")
        val history = store.settings.first().loginHistory
        // The newest entry is still the first bendahara login, so neither the case-only repeat nor
        // the guest login Pengunjung was recorded.
        assertEquals("A", history.first().deviceLabel)
        assertEquals(1, history.count { it.username.equals("bendahara", ignoreCase = true) })

        // 25 more distinct users push the history past 20; the oldest entries drop off, and
        // user24, the last one recorded, comes first.
        repeat(25) { store.recordLogin("user$it", "D") }
        val capped = store.settings.first().loginHistory
        assertEquals(20, capped.size)
        assertEquals("user24", capped.first().username)
    }
}
