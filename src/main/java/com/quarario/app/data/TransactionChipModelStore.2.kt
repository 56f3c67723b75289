package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so the process shares one DataStore file per name.
 */
private val Context.transactionChipModelDataStore: DataStore<Preferences> by preferencesDataStore(name = "transaction_chip_model")
