package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

/**
 * Keep this the only DataStore for this file name; duplicates fail.
 */
private val Context.remoteSyncStateDataStore by preferencesDataStore(name = "finance_remote_sync_state")
