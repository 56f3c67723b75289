/*
 * Checks that SyncSettingsStore derives the primary API URL and spreadsheet id from a saved
 * SyncBackendSelection, trims URLs and falls back to the backend that has a URL. It also checks
 * that RemoteSyncStateStore, SyncCursorStore and DeviceIdStore keep their values between reads.
 */
package com.quarario.app.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncSettingsStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun backendSelectionDecidesThePrimaryBackend() = runBlocking {
        val store = SyncSettingsStore(context)
        // The gscript URL is given padded with spaces; the domain URL is given without padding.
        val selection = SyncBackendSelection(
            SchoolSyncBackendMode.BOTH, " https://sync-api.example/app/index.php ", "sheet-g", "https://sync.example/app/index.php", "sheet-d",
        )
        store.saveBackendSelection(selection)
        val both = store.getSettings()
        // BOTH makes the domain backend the primary one.
        assertEquals(listOf("https://sync.example/app/index.php", "sheet-d"), listOf(both.apiUrl, both.spreadsheetId))
        // The stored selection comes back with the gscript URL trimmed and everything else as it
        // was given.
        assertEquals(selection.copy(gscriptApiUrl = "https://sync-api.example/app/index.php"), both.backendSelection)

        // A requested backend with no URL falls back to the one that has one.
        store.saveBackendSelection(selection.copy(mode = SchoolSyncBackendMode.DOMAIN, domainApiUrl = " "))
        val fallback = store.observeSettings().first()
        assertEquals(SchoolSyncBackendMode.GSCRIPT, fallback.backendMode)
        // The fallback URL is the trimmed gscript one.
        assertEquals("https://sync-api.example/app/index.php", fallback.apiUrl)
    }

    @Test
    fun syncStateCursorAndDeviceIdPersist() = runBlocking {
        val state = RemoteSyncStateStore(context)
        state.savePullCursor(42L)
        state.addImportedLocalIds("2024-05", setOf(1L, 2L))
        state.addImportedLocalIds("2024-05", setOf(3L))
        assertEquals(42L, state.getPullCursor())
        // Imported ids for a month accumulate: {1, 2} followed by {3} gives {1, 2, 3}.
        assertEquals(setOf(1L, 2L, 3L), state.getImportedLocalIds("2024-05"))
        state.clearAll()
        // After clearAll, the pull cursor reads 0.
        assertEquals(0L, state.getPullCursor())

        val cursors = SyncCursorStore(context)
        cursors.saveCursor("2024-05", SyncCursor(timestamp = 1_700_000_000_000L, localId = 7L))
        assertEquals(SyncCursor(1_700_000_000_000L, 7L), cursors.getCursor("2024-05"))

        val deviceId = DeviceIdStore(context).getOrCreateDeviceId()
        assertNotEquals("", deviceId)
        // A second store instance returns the same id, so the id is stored and not regenerated for
        // each instance.
        assertEquals(deviceId, DeviceIdStore(context).getOrCreateDeviceId())
    }
}
