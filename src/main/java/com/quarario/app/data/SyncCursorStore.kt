/*
 * Persists one cursor per month key in a preferences DataStore. Each cursor's timestamp and local
 * id are stored under two long keys built from a sanitized form of the month key.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The top-level delegate keeps a single DataStore instance for this file across the process, as
 * DataStore requires.
 */
private val Context.syncCursorDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "finance_sync_cursor"
)

internal class SyncCursorStore(
    private val appContext: Context
) {
    suspend fun getCursor(monthKey: String): SyncCursor {
        // first() reads the current snapshot once. A key that was never saved yields 0, so an
        // unknown month gets the cursor (0, 0).
        val prefs = appContext.syncCursorDataStore.data.first()
        val timestamp = prefs[cursorTimestampKey(monthKey)] ?: 0L
        val id = prefs[cursorIdKey(monthKey)] ?: 0L
        return SyncCursor(timestamp = timestamp, localId = id)
    }

    suspend fun saveCursor(monthKey: String, cursor: SyncCursor) {
        // Both values are written in one edit transaction, so a reader never sees one updated
        // without the other.
        appContext.syncCursorDataStore.edit { prefs ->
            prefs[cursorTimestampKey(monthKey)] = cursor.timestamp
            prefs[cursorIdKey(monthKey)] = cursor.localId
        }
    }

    suspend fun clearAll() {
        // This removes the cursors of every month stored in this file.
        appContext.syncCursorDataStore.edit { prefs ->
            prefs.clear()
        }
    }

    private fun safeMonthKey(monthKey: String): String {
        // Each character other than a letter, digit or underscore becomes an underscore. For
        // example, "a-b c" gives "a_b_c", so its timestamp key is "cursor_ts_a_b_c".
        return monthKey.replace(Regex("[^A-Za-z0-9_]"), "_")
    }

    private fun cursorTimestampKey(monthKey: String): Preferences.Key<Long> {
        return longPreferencesKey("cursor_ts_${safeMonthKey(monthKey)}")
    }

    private fun cursorIdKey(monthKey: String): Preferences.Key<Long> {
        return longPreferencesKey("cursor_id_${safeMonthKey(monthKey)}")
    }
}
