package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * The name is the backing file name; renaming it leaves existing stored data behind.
 */
private val Context.homeContentDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_home_content")
