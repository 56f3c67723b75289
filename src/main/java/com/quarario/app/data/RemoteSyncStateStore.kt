/*
 * Stores sync bookkeeping in a Preferences DataStore named finance_remote_sync_state: two pull
 * cursors, a transaction reset timestamp, per-month sets of imported local IDs and one set of
 * imported remote keys. Each getter reads one snapshot with first() and returns 0 or an empty set
 * when the key is absent. The adders merge into the stored set inside a single edit transaction,
 * which DataStore applies atomically, so adds running at the same time do not overwrite each
 * other. clearAll removes every key, including the per-month ones.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

/**
 * The delegate yields one DataStore per process for this name, and every RemoteSyncStateStore
 * instance shares it.
 */
private val Context.remoteSyncStateDataStore by preferencesDataStore(name = "finance_remote_sync_state")

class RemoteSyncStateStore(private val appContext: Context) {

    companion object {
        private val KEY_PULL_CURSOR           = longPreferencesKey("remote_pull_cursor")
        private val KEY_BILL_PULL_CURSOR      = longPreferencesKey("remote_bill_pull_cursor")
        private val KEY_TRANSACTION_RESET_AT_MS = longPreferencesKey("remote_transaction_reset_at_ms")
        private val KEY_IMPORTED_REMOTE_KEYS  = stringSetPreferencesKey("imported_remote_keys")
    }

    suspend fun getPullCursor(): Long =
        appContext.remoteSyncStateDataStore.data.first()[KEY_PULL_CURSOR] ?: 0L

    suspend fun savePullCursor(cursor: Long) {
        appContext.remoteSyncStateDataStore.edit { it[KEY_PULL_CURSOR] = cursor }
    }

    suspend fun getBillPullCursor(): Long =
        appContext.remoteSyncStateDataStore.data.first()[KEY_BILL_PULL_CURSOR] ?: 0L

    suspend fun saveBillPullCursor(cursor: Long) {
        appContext.remoteSyncStateDataStore.edit { it[KEY_BILL_PULL_CURSOR] = cursor }
    }

    suspend fun getTransactionResetAtMs(): Long =
        appContext.remoteSyncStateDataStore.data.first()[KEY_TRANSACTION_RESET_AT_MS] ?: 0L

    suspend fun saveTransactionResetAtMs(resetAtMs: Long) {
        appContext.remoteSyncStateDataStore.edit { it[KEY_TRANSACTION_RESET_AT_MS] = resetAtMs }
    }

    // Values are stored as strings, and any entry that fails toLongOrNull is dropped instead of
    // throwing.
    suspend fun getImportedLocalIds(monthKey: String): Set<Long> =
        appContext.remoteSyncStateDataStore.data.first()[importedLocalIdsKey(monthKey)]
            ?.mapNotNull { it.toLongOrNull() }
            ?.toSet()
            ?: emptySet()

    // Empty input returns early and skips a disk write.
    suspend fun addImportedLocalIds(monthKey: String, localIds: Set<Long>) {
        if (localIds.isEmpty()) return
        appContext.remoteSyncStateDataStore.edit { preferences ->
            val key = importedLocalIdsKey(monthKey)
            // The stored set is read-only, so it is copied before new IDs are added; duplicates
            // collapse because the result is a set.
            preferences[key] = (preferences[key] ?: emptySet()).toMutableSet().apply {
                localIds.forEach { add(it.toString()) }
            }
        }
    }

    suspend fun getImportedRemoteKeys(): Set<String> =
        appContext.remoteSyncStateDataStore.data.first()[KEY_IMPORTED_REMOTE_KEYS] ?: emptySet()

    suspend fun addImportedRemoteKeys(remoteKeys: Set<String>) {
        if (remoteKeys.isEmpty()) return
        appContext.remoteSyncStateDataStore.edit { preferences ->
            preferences[KEY_IMPORTED_REMOTE_KEYS] =
                (preferences[KEY_IMPORTED_REMOTE_KEYS] ?: emptySet()).toMutableSet().apply {
                    addAll(remoteKeys)
                }
        }
    }

    /** Wipes all stored sync state. */
    suspend fun clearAll() {
        appContext.remoteSyncStateDataStore.edit { it.clear() }
    }

    private fun importedLocalIdsKey(monthKey: String) =
        stringSetPreferencesKey("imported_local_ids_${sanitizeMonthKey(monthKey)}")

    // Every character outside letters, digits and underscore becomes an underscore, so "a-b" and
    // "a.b" both map to "a_b" and share one preference key.
    private fun sanitizeMonthKey(monthKey: String): String =
        monthKey.replace(Regex("[^A-Za-z0-9_]"), "_")
}
