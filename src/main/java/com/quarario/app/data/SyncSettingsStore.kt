/*
 * Keeps the sync endpoint settings in a Preferences DataStore and reads them back as SyncSettings.
 * Writes go through saveBackendSelection. It trims the inputs, picks an effective mode from the
 * endpoints that are non-blank, and stores the per-backend values. It also copies the resulting
 * primary URL and sheet into the single-backend keys. Reads pass each DataStore snapshot through
 * toSyncSettings, which runs the same normalizeMode and resolvePrimary logic, so a mode that names
 * an unconfigured backend is downgraded when reading as well as when writing. observeSettings
 * emits on every change, while getSettings returns one snapshot.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so every SyncSettingsStore instance reads and writes the same
 * "finance_sync_settings" store.
 */
private val Context.syncSettingsDataStore by preferencesDataStore(name = "finance_sync_settings")

class SyncSettingsStore(
    private val appContext: Context,
) {
    fun observeSettings(): Flow<SyncSettings> {
        return appContext.syncSettingsDataStore.data.map(::toSyncSettings)
    }

    suspend fun getSettings(): SyncSettings {
        val snapshot = appContext.syncSettingsDataStore.data.first()
        return toSyncSettings(snapshot)
    }

    // Stores a domain-only setup. The gscript fields are written as empty strings, so any saved
    // gscript endpoint is erased and the mode always resolves to DOMAIN.
    suspend fun saveSettings(apiUrl: String, spreadsheetId: String) {
        saveBackendSelection(
            SyncBackendSelection(
                mode = SchoolSyncBackendMode.DOMAIN,
                gscriptApiUrl = "",
                gscriptSpreadsheetId = "",
                domainApiUrl = apiUrl.trim(),
                domainSpreadsheetId = spreadsheetId.trim(),
            ),
        )
    }

    suspend fun saveBackendSelection(selection: SyncBackendSelection) {
        val gscriptApiUrl = normalizeGscriptEndpoint(selection.gscriptApiUrl)
        val gscriptSpreadsheetId = selection.gscriptSpreadsheetId.trim()
        val domainApiUrl = selection.domainApiUrl.trim()
        val domainSpreadsheetId = selection.domainSpreadsheetId.trim()
        val mode = normalizeMode(
            requested = selection.mode,
            hasGscript = gscriptApiUrl.isNotBlank(),
            hasDomain = domainApiUrl.isNotBlank(),
        )
        // Each field falls back on its own, e.g. mode GSCRIPT with a gscript URL, a blank gscript
        // sheet and domain sheet "S" gives the primary pair (gscript URL, "S").
        val primary = resolvePrimary(
            mode = mode,
            gscriptApiUrl = gscriptApiUrl,
            gscriptSpreadsheetId = gscriptSpreadsheetId,
            domainApiUrl = domainApiUrl,
            domainSpreadsheetId = domainSpreadsheetId,
        )

        // All seven keys are written in one edit transaction, so readers never see a mode paired
        // with stale endpoints. The single-backend keys receive the primary pair.
        appContext.syncSettingsDataStore.edit { preferences ->
            preferences[KEY_API_URL] = primary.apiUrl
            preferences[KEY_SPREADSHEET_ID] = primary.spreadsheetId
            preferences[KEY_BACKEND_MODE] = mode.name
            preferences[KEY_GSCRIPT_API_URL] = gscriptApiUrl
            preferences[KEY_GSCRIPT_SPREADSHEET_ID] = gscriptSpreadsheetId
            preferences[KEY_DOMAIN_API_URL] = domainApiUrl
            preferences[KEY_DOMAIN_SPREADSHEET_ID] = domainSpreadsheetId
        }
    }

    private fun toSyncSettings(preferences: Preferences): SyncSettings {
        val legacyApiUrl = preferences[KEY_API_URL].orEmpty().trim()
        val legacySpreadsheetId = preferences[KEY_SPREADSHEET_ID].orEmpty().trim()
        // Only the domain values fall back to the single-backend keys; gscript values have no such
        // fallback.
        val storedGscriptApiUrl = normalizeGscriptEndpoint(preferences[KEY_GSCRIPT_API_URL].orEmpty())
        val storedGscriptSpreadsheetId = preferences[KEY_GSCRIPT_SPREADSHEET_ID].orEmpty().trim()
        val storedDomainApiUrl = preferences[KEY_DOMAIN_API_URL].orEmpty().trim()
        val storedDomainSpreadsheetId = preferences[KEY_DOMAIN_SPREADSHEET_ID].orEmpty().trim()

        // Domain values fall back to the older single-backend keys
        val domainApiUrl = storedDomainApiUrl.ifBlank { legacyApiUrl }
        val domainSpreadsheetId = storedDomainSpreadsheetId.ifBlank { legacySpreadsheetId }
        val requestedMode = SchoolSyncBackendMode.fromRaw(preferences[KEY_BACKEND_MODE])

        // This uses the domain URL after the legacy fallback, so data that has only sync_api_url
        // reads back as DOMAIN with that URL.
        val mode = normalizeMode(
            requested = requestedMode,
            hasGscript = storedGscriptApiUrl.isNotBlank(),
            hasDomain = domainApiUrl.isNotBlank(),
        )
        val primary = resolvePrimary(
            mode = mode,
            gscriptApiUrl = storedGscriptApiUrl,
            gscriptSpreadsheetId = storedGscriptSpreadsheetId,
            domainApiUrl = domainApiUrl,
            domainSpreadsheetId = domainSpreadsheetId,
        )

        return SyncSettings(
            apiUrl = primary.apiUrl,
            spreadsheetId = primary.spreadsheetId,
            backendMode = mode,
            gscriptApiUrl = storedGscriptApiUrl,
            gscriptSpreadsheetId = storedGscriptSpreadsheetId,
            domainApiUrl = domainApiUrl,
            domainSpreadsheetId = domainSpreadsheetId,
        )
    }

    private fun normalizeMode(
        requested: SchoolSyncBackendMode,
        hasGscript: Boolean,
        hasDomain: Boolean,
    ): SchoolSyncBackendMode = when (requested) {
        // BOTH is kept only when both URLs are non-blank. For example, with a gscript URL but no
        // domain URL it becomes GSCRIPT. In every branch, having neither URL gives DOMAIN.
        SchoolSyncBackendMode.BOTH -> when {
            hasGscript && hasDomain -> SchoolSyncBackendMode.BOTH
            hasDomain -> SchoolSyncBackendMode.DOMAIN
            hasGscript -> SchoolSyncBackendMode.GSCRIPT
            else -> SchoolSyncBackendMode.DOMAIN
        }

        SchoolSyncBackendMode.GSCRIPT -> when {
            hasGscript -> SchoolSyncBackendMode.GSCRIPT
            hasDomain -> SchoolSyncBackendMode.DOMAIN
            else -> SchoolSyncBackendMode.DOMAIN
        }

        SchoolSyncBackendMode.DOMAIN -> when {
            hasDomain -> SchoolSyncBackendMode.DOMAIN
            hasGscript -> SchoolSyncBackendMode.GSCRIPT
            else -> SchoolSyncBackendMode.DOMAIN
        }
    }

    private fun resolvePrimary(
        mode: SchoolSyncBackendMode,
        gscriptApiUrl: String,
        gscriptSpreadsheetId: String,
        domainApiUrl: String,
        domainSpreadsheetId: String,
    ): PrimarySyncConfig {
        return when (mode) {
            // BOTH takes the domain backend as primary. A blank domain field is filled from
            // gscript, so the URL and the sheet can come from different backends.
            SchoolSyncBackendMode.BOTH,
            SchoolSyncBackendMode.DOMAIN,
            -> {
                val api = domainApiUrl.ifBlank { gscriptApiUrl }
                val sheet = domainSpreadsheetId.ifBlank { gscriptSpreadsheetId }
                PrimarySyncConfig(api, sheet)
            }

            SchoolSyncBackendMode.GSCRIPT -> {
                val api = gscriptApiUrl.ifBlank { domainApiUrl }
                val sheet = gscriptSpreadsheetId.ifBlank { domainSpreadsheetId }
                PrimarySyncConfig(api, sheet)
            }
        }
    }

    // Shared by the read and write paths so that stored and loaded gscript URLs are normalized the
    // same way.
    private fun normalizeGscriptEndpoint(raw: String): String = raw.trim()

    // These strings are the persisted key names; renaming one makes previously stored values
    // unreadable.
    companion object {
        private val KEY_API_URL = stringPreferencesKey("sync_api_url")
        private val KEY_SPREADSHEET_ID = stringPreferencesKey("sync_spreadsheet_id")
        private val KEY_BACKEND_MODE = stringPreferencesKey("sync_backend_mode")
        private val KEY_GSCRIPT_API_URL = stringPreferencesKey("sync_gscript_api_url")
        private val KEY_GSCRIPT_SPREADSHEET_ID = stringPreferencesKey("sync_gscript_spreadsheet_id")
        private val KEY_DOMAIN_API_URL = stringPreferencesKey("sync_domain_api_url")
        private val KEY_DOMAIN_SPREADSHEET_ID = stringPreferencesKey("sync_domain_spreadsheet_id")
    }
}
