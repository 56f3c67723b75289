/*
 * Provides a device identifier that stays the same for the installation, stored in a Preferences
 * DataStore. A random UUID is created and saved the first time no usable value exists.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import java.util.UUID
import kotlinx.coroutines.flow.first

/**
 * The delegate gives one DataStore per Context for this file name.
 */
private val Context.deviceIdDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_sync_identity")

class DeviceIdStore(private val appContext: Context) {
    suspend fun getOrCreateDeviceId(): String {
        val prefs = appContext.deviceIdDataStore.data.first()
        // A blank or whitespace-only stored value counts as missing.
        val existing = prefs[KEY_DEVICE_ID]?.trim().orEmpty()
        if (existing.isNotBlank()) return existing

        var created = UUID.randomUUID().toString()
        // Re-reads inside the edit transaction, so if another caller already saved an id, both
        // callers return that same stored id.
        appContext.deviceIdDataStore.edit {
            val stored = it[KEY_DEVICE_ID]?.trim().orEmpty()
            if (stored.isNotBlank()) created = stored else it[KEY_DEVICE_ID] = created
        }
        return created
    }

    companion object {
        private val KEY_DEVICE_ID = stringPreferencesKey("sync_device_id")
    }
}
