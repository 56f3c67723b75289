/*
 * Persists the chosen TransactionChipModel as its id in a Preferences DataStore. Reads parse the
 * stored id through fromId, so an absent or unknown value resolves to SEKOLAH. setModel writes the
 * id, and observeModel then emits the new model to collectors.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Declared once at top level, so every store instance shares the same DataStore for this file
 * name.
 */
private val Context.transactionChipModelDataStore: DataStore<Preferences> by preferencesDataStore(name = "transaction_chip_model")

class TransactionChipModelStore(
    private val appContext: Context,
) {
    // Emits the current model and again after each stored change.
    fun observeModel(): Flow<TransactionChipModel> {
        return appContext.transactionChipModelDataStore.data.map { prefs ->
            TransactionChipModel.fromId(prefs[KEY_MODEL_ID].orEmpty())
        }
    }

    // Takes a single snapshot and does not keep observing.
    suspend fun currentModel(): TransactionChipModel {
        val prefs = appContext.transactionChipModelDataStore.data.first()
        return TransactionChipModel.fromId(prefs[KEY_MODEL_ID].orEmpty())
    }

    suspend fun setModel(model: TransactionChipModel) {
        appContext.transactionChipModelDataStore.edit { prefs ->
            prefs[KEY_MODEL_ID] = model.id
        }
    }

    companion object {
        /**
         * Holds the model's id string, not the enum name.
         */
        private val KEY_MODEL_ID = stringPreferencesKey("model_id")
    }
}
