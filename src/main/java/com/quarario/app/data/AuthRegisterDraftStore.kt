/*
 * Keeps at most one registration draft as a single JSON string under one key in a Preferences
 * DataStore. saveDraft overwrites any earlier draft, loadDraft rebuilds an AuthRegisterDraft from
 * it, and clearDraft deletes it. loadDraft returns null when nothing is saved, after clearDraft,
 * or when the stored text is not valid JSON.
 */
package com.quarario.app.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first
import org.json.JSONObject

/**
 * The preferencesDataStore delegate yields one DataStore per process for this name, so every store
 * instance shares the same file.
 */
private val Context.authRegisterDraftDataStore by preferencesDataStore(name = "finance_auth_register_draft")

class AuthRegisterDraftStore(private val appContext: Context) {

    suspend fun saveDraft(draft: AuthRegisterDraft) {
        // Because the password is always written as an empty string, a restored draft never holds
        // the typed password.
        val json = JSONObject()
            .put("fullName", draft.fullName)
            .put("username", draft.username)
            .put("password", "")
            .put("schoolId", draft.schoolId)
            .put("schoolKeyId", draft.schoolKeyId)
            .put("photoBase64", draft.photoBase64)
            .put("phoneNumber", draft.phoneNumber)
            .put("email", draft.email)
            .put("address", draft.address)
            .toString()
        appContext.authRegisterDraftDataStore.edit { prefs ->
            prefs[KEY_DRAFT_JSON] = json
        }
    }

    suspend fun loadDraft(): AuthRegisterDraft? {
        // first() reads one current snapshot instead of observing changes; a missing key becomes
        // an empty string and returns null below.
        val raw = appContext.authRegisterDraftDataStore.data.first()[KEY_DRAFT_JSON].orEmpty().trim()
        if (raw.isBlank()) return null
        // Corrupt JSON is caught by runCatching and treated like no draft, not an error.
        val json = runCatching { JSONObject(raw) }.getOrNull() ?: return null
        // Every field is trimmed on load, so leading or trailing spaces saved in any field do not
        // come back. The password is saved blank. Keys absent from the JSON load as empty strings.
        return AuthRegisterDraft(
            fullName = json.optString("fullName").trim(),
            username = json.optString("username").trim(),
            password = json.optString("password").trim(),
            schoolId = json.optString("schoolId").trim(),
            schoolKeyId = json.optString("schoolKeyId").trim(),
            photoBase64 = json.optString("photoBase64").trim(),
            phoneNumber = json.optString("phoneNumber").trim(),
            email = json.optString("email").trim(),
            address = json.optString("address").trim(),
        )
    }

    suspend fun clearDraft() {
        appContext.authRegisterDraftDataStore.edit { prefs ->
            prefs.remove(KEY_DRAFT_JSON)
        }
    }

    companion object {
        private val KEY_DRAFT_JSON = stringPreferencesKey("register_draft_json")
    }
}
