package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.preferencesDataStore
import androidx.datastore.preferences.core.Preferences

/**
 * Top-level delegate keeps one DataStore for this file; a second instance on the same name throws.
 */
internal val Context.schoolAccountDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_school_account")
