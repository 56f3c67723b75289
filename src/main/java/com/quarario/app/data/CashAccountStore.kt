/*
 * Stores cash account names as one JSON-array string in a preferences DataStore and exposes them
 * as a Flow or a one-shot read. Every read goes through deserialize, which trims names, drops
 * blanks, removes case-insensitive duplicates and falls back to CashAccountDefaults.items when
 * nothing usable is stored. Each mutation reads, changes and writes the list inside a single edit
 * block and reports through a flag whether it wrote.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray

class CashAccountStore(private val appContext: Context) {
    fun observeAccounts(): Flow<List<String>> {
        // Emits again on every DataStore change, and a missing key yields the default list rather
        // than an empty one.
        return appContext.cashAccountDataStore.data.map { prefs ->
            deserialize(prefs[KEY_CASH_ACCOUNTS])
        }
    }

    suspend fun addAccount(accountName: String): Boolean {
        val cleanedName = accountName.trim()
        if (cleanedName.isEmpty()) {
            return false
        }

        var changed = false
        appContext.cashAccountDataStore.edit { prefs ->
            val current = deserialize(prefs[KEY_CASH_ACCOUNTS]).toMutableList()
            // Matches ignore case, so with "Wallet" stored, adding " wallet " writes nothing and
            // returns false.
            if (current.any { it.equals(cleanedName, ignoreCase = true) }) {
                return@edit
            }
            current += cleanedName
            prefs[KEY_CASH_ACCOUNTS] = serialize(current)
            changed = true
        }
        return changed
    }

    suspend fun getAccounts(): List<String> {
        return appContext.cashAccountDataStore.data.first()[KEY_CASH_ACCOUNTS].let(::deserialize)
    }

    suspend fun deleteAccount(accountName: String): Boolean {
        val cleanedName = accountName.trim()
        if (cleanedName.isEmpty()) {
            return false
        }

        var changed = false
        appContext.cashAccountDataStore.edit { prefs ->
            val current = deserialize(prefs[KEY_CASH_ACCOUNTS])
            val updated = current.filterNot { it.equals(cleanedName, ignoreCase = true) }
            // Only a size change shows that a match was removed; deleting "cash" when only "Bank"
            // is stored returns false.
            if (updated.size == current.size) {
                return@edit
            }
            prefs[KEY_CASH_ACCOUNTS] = serialize(updated)
            changed = true
        }
        return changed
    }

    suspend fun replaceAccounts(accounts: List<String>): Boolean {
        val normalized = normalizeIncomingAccounts(accounts)
        var changed = false
        appContext.cashAccountDataStore.edit { prefs ->
            val current = deserialize(prefs[KEY_CASH_ACCOUNTS])
            // Skipping the write when nothing differs makes a no-op replacement return false.
            if (current == normalized) {
                return@edit
            }
            prefs[KEY_CASH_ACCOUNTS] = serialize(normalized)
            changed = true
        }
        return changed
    }

    private fun deserialize(raw: String?): List<String> {
        // An emptied list is stored as "[]", which is not blank and decodes to an empty list, so
        // deleting every account does not bring the defaults back.
        if (raw.isNullOrBlank()) {
            return CashAccountDefaults.items
        }

        return runCatching {
            val array = JSONArray(raw)
            buildList<String> {
                for (index in 0 until array.length()) {
                    val item = array.optString(index).trim()
                    // The first spelling wins, so ["Cash", "cash "] decodes to ["Cash"].
                    if (item.isNotEmpty() && none { it.equals(item, ignoreCase = true) }) {
                        add(item)
                    }
                }
            }
        }.getOrElse {
            CashAccountDefaults.items
        }
    }

    private fun serialize(items: List<String>): String {
        return JSONArray().apply {
            items.forEach(::put)
        }.toString()
    }

    // Round-trips through JSON to trim names, drop blanks and remove case-insensitive duplicates.
    private fun normalizeIncomingAccounts(items: List<String>): List<String> {
        return deserialize(serialize(items))
    }

    companion object {
        private val KEY_CASH_ACCOUNTS: Preferences.Key<String> = stringPreferencesKey("cash_account_items")
    }
}
