/*
 * Keeps sync state in a preferences DataStore: a last-sync value and a device id that is created
 * on first request. Reads take the current snapshot via first(), and writes go through edit.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import java.util.UUID

/**
 * File-level delegate, so all uses share one DataStore for this name.
 */
private val Context.studentSyncStateDataStore by preferencesDataStore(name = "student_sync_state")

class StudentSyncStateStoreImpl(private val appContext: Context) : StudentSyncStateStore {
    override suspend fun getLastSyncAt(): Long {
        val prefs = appContext.studentSyncStateDataStore.data.first()
        // Defaults to 0 when nothing has been saved yet.
        return prefs[KEY_LAST_SYNC_AT] ?: 0L
    }

    override suspend fun saveLastSyncAt(value: Long) {
        appContext.studentSyncStateDataStore.edit { prefs ->
            prefs[KEY_LAST_SYNC_AT] = value
        }
    }

    override suspend fun getDeviceId(): String {
        val prefs = appContext.studentSyncStateDataStore.data.first()
        // A stored id that is blank or only whitespace counts as missing.
        val existing = prefs[KEY_DEVICE_ID]?.trim().orEmpty()
        if (existing.isNotBlank()) return existing
        // No stored id yet: generate one and persist it for later syncs
        var created = UUID.randomUUID().toString()
        appContext.studentSyncStateDataStore.edit { storedPrefs ->
            val stored = storedPrefs[KEY_DEVICE_ID]?.trim().orEmpty()
            // The id is checked again inside edit, so an id stored meanwhile by another caller
            // wins and is the one returned.
            if (stored.isNotBlank()) created = stored else storedPrefs[KEY_DEVICE_ID] = created
        }
        return created
    }

    companion object {
        private val KEY_LAST_SYNC_AT = longPreferencesKey("student_sync_last_sync_at")
        private val KEY_DEVICE_ID = stringPreferencesKey("student_sync_device_id")
    }
}
