package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Changing this file name makes previously saved sync state unreadable.
 */
private val Context.studentSyncStateDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "finance_student_sync_state"
)
