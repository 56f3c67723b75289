/*
 * Provides the preferences DataStore, named finance_cash_accounts, that CashAccountStore reads and
 * edits.
 */
@file:JvmName("CashAccountStoreKt")

package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

internal val Context.cashAccountDataStore by preferencesDataStore(
    name = "finance_cash_accounts"
)
