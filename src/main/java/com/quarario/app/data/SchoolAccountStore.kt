/*
 * Keeps several school or organization accounts in one Preferences DataStore as a JSON array,
 * along with a token naming the active account and a copy of the active account's fields under
 * single-value keys. Reads rebuild the list through toSchoolAccounts, which merges the JSON
 * entries with an account built from those single keys and drops duplicates by a case-insensitive
 * schoolId|keyId token. toSchoolAccount then picks the active entry from that list. Each write
 * runs in a single DataStore edit, so the list, the token and the copied keys commit together. The
 * Organization methods delegate to their School counterparts.
 */
package com.quarario.app.data

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import org.json.JSONArray
import org.json.JSONObject

/**
 * A top-level delegate gives one DataStore for this file name per process, so every
 * SchoolAccountStore instance shares the same data and edits.
 */
internal val Context.schoolAccountDataStore: DataStore<Preferences> by preferencesDataStore(name = "finance_school_account")

/**
 * Holds no state of its own; all reads and writes go through the shared DataStore, so separate
 * instances see the same accounts.
 */
class SchoolAccountStore(private val appContext: Context) {

    fun observeOrganizationAccounts(): Flow<List<SchoolAccount>> = observeSchoolAccounts()
    fun observeOrganizationAccount(): Flow<SchoolAccount> = observeSchoolAccount()

    // Emits a freshly merged list on every DataStore change; a missing or unparsable JSON list
    // still yields the account rebuilt from the single keys, if it is usable.
    fun observeSchoolAccounts(): Flow<List<SchoolAccount>> =
        appContext.schoolAccountDataStore.data.map { prefs ->
            prefs.toSchoolAccounts()
        }

    // Emits the default SchoolAccount() when no account is stored or the active token is the
    // cleared marker.
    fun observeSchoolAccount(): Flow<SchoolAccount> =
        appContext.schoolAccountDataStore.data.map { prefs ->
            prefs.toSchoolAccount()
        }

    // first() takes one snapshot and completes, so later changes are not seen by the caller.
    suspend fun getSchoolAccounts(): List<SchoolAccount> =
        appContext.schoolAccountDataStore.data.first().toSchoolAccounts()

    suspend fun getOrganizationAccounts(): List<SchoolAccount> = getSchoolAccounts()

    suspend fun getSchoolAccount(): SchoolAccount =
        appContext.schoolAccountDataStore.data.first().toSchoolAccount()

    suspend fun getOrganizationAccount(): SchoolAccount = getSchoolAccount()

    // The saved account moves to the front of the list, its token becomes the active token, and
    // the single keys are overwritten with its fields, so saving also switches the active account.
    suspend fun saveSchoolAccount(account: SchoolAccount) {
        appContext.schoolAccountDataStore.edit { prefs ->
            val normalizedAccount = account.normalized()
            val currentAccounts = prefs.toSchoolAccounts()
            val updatedAccounts = upsertSchoolAccount(currentAccounts, normalizedAccount)

            prefs[KEY_SCHOOL_ACCOUNT_LIST_JSON] = schoolAccountsToJson(updatedAccounts)
            prefs[KEY_ACTIVE_ACCOUNT_TOKEN] = normalizedAccount.accountToken()
            // Copies the stored list entry rather than the argument, because upsert may have
            // filled a blank logo from the previous copy of the same account.
            prefs.writeLegacyActiveAccount(
                updatedAccounts.firstOrNull { it.accountToken() == normalizedAccount.accountToken() }
                    ?: normalizedAccount
            )
        }
    }

    suspend fun saveOrganizationAccount(account: SchoolAccount) = saveSchoolAccount(account)

    // Ids are trimmed and matched case-insensitively; returns null, with nothing written, when
    // either id is blank or no stored account matches.
    suspend fun setActiveSchoolAccount(schoolId: String, keyId: String): SchoolAccount? {
        val targetSchoolId = schoolId.trim()
        val targetKeyId = keyId.trim()
        if (targetSchoolId.isBlank() || targetKeyId.isBlank()) return null

        // edit returns the preferences, not the match, so the matched account leaves the
        // transaction through this local.
        var activated: SchoolAccount? = null

        // Returning from the edit block without writing leaves the stored data unchanged.
        appContext.schoolAccountDataStore.edit { prefs ->
            val matched = prefs.toSchoolAccounts().firstOrNull { account ->
                account.schoolId.equals(targetSchoolId, ignoreCase = true) &&
                    account.keyId.equals(targetKeyId, ignoreCase = true)
            } ?: return@edit

            prefs[KEY_ACTIVE_ACCOUNT_TOKEN] = matched.accountToken()
            prefs.writeLegacyActiveAccount(matched)
            activated = matched
        }

        return activated
    }

    suspend fun setActiveOrganizationAccount(organizationId: String, keyId: String): SchoolAccount? =
        setActiveSchoolAccount(organizationId, keyId)

    // Writes the marker instead of removing the key; with no token, toSchoolAccount would fall
    // back to the copied ids or the first stored account and make one active again. The stored
    // list itself is kept.
    suspend fun clearActiveSchoolAccount() {
        appContext.schoolAccountDataStore.edit { prefs ->
            prefs[KEY_ACTIVE_ACCOUNT_TOKEN] = NO_ACTIVE_ACCOUNT_TOKEN
            prefs.writeLegacyActiveAccount(SchoolAccount())
        }
    }

    suspend fun clearActiveOrganizationAccount() = clearActiveSchoolAccount()

    /** Kept at logout: the id of the account logged out of, whose local data stays on the device. */
    suspend fun saveLoggedOutSchoolId(schoolId: String) {
        // A blank id is ignored, so an id saved earlier stays in place.
        if (schoolId.isBlank()) return
        appContext.schoolAccountDataStore.edit { prefs -> prefs[KEY_LOGGED_OUT_SCHOOL_ID] = schoolId.trim() }
    }

    // Gives an empty string when no id has been saved.
    suspend fun getLoggedOutSchoolId(): String =
        appContext.schoolAccountDataStore.data.first()[KEY_LOGGED_OUT_SCHOOL_ID].orEmpty()

    // Matches by token, so case and surrounding spaces are ignored: ("SMA1 ", "k1") removes a
    // stored "sma1"/"K1" entry. Returns false for blank ids or when nothing matches.
    suspend fun removeSchoolAccount(schoolId: String, keyId: String): Boolean {
        val targetKey = SchoolAccount(schoolId = schoolId, keyId = keyId).accountToken()
        if (targetKey.isBlank()) return false

        var removed = false
        appContext.schoolAccountDataStore.edit { prefs ->
            val currentAccounts = prefs.toSchoolAccounts()
            // The active account is resolved before the list is rewritten, because after the
            // removal the fallback in toSchoolAccount could pick a different account.
            val activeAccount = prefs.toSchoolAccount()
            val activeAccountKey = activeAccount.accountToken()

            val updatedAccounts = currentAccounts.filter { account ->
                account.accountToken() != targetKey
            }
            // An unchanged size means no entry had the token, so nothing is written.
            if (updatedAccounts.size == currentAccounts.size) return@edit

            removed = true
            prefs[KEY_SCHOOL_ACCOUNT_LIST_JSON] = schoolAccountsToJson(updatedAccounts)

            // Removing the active account clears the selection with the marker instead of
            // promoting another account.
            if (activeAccountKey == targetKey) {
                prefs[KEY_ACTIVE_ACCOUNT_TOKEN] = NO_ACTIVE_ACCOUNT_TOKEN
                prefs.writeLegacyActiveAccount(SchoolAccount())
            } else if (activeAccountKey.isNotBlank()) {
                prefs[KEY_ACTIVE_ACCOUNT_TOKEN] = activeAccountKey
                prefs.writeLegacyActiveAccount(activeAccount)
            }
        }

        return removed
    }

    suspend fun removeOrganizationAccount(organizationId: String, keyId: String): Boolean =
        removeSchoolAccount(organizationId, keyId)

    // Unlike saveSchoolAccount, a blank logo is stored as given, so this call can clear a logo.
    // Returns false for blank ids or when no account matches.
    suspend fun updateSchoolAccountLogo(schoolId: String, keyId: String, logoBase64: String): Boolean {
        val targetKey = SchoolAccount(schoolId = schoolId, keyId = keyId).accountToken()
        if (targetKey.isBlank()) return false

        val cleanedLogo = logoBase64.trim()
        var updated = false

        appContext.schoolAccountDataStore.edit { prefs ->
            val currentAccounts = prefs.toSchoolAccounts()
            // The active token is read before the rewrite so the copied single keys can be
            // refreshed for that same account.
            val activeAccountKey = prefs.toSchoolAccount().accountToken()

            val updatedAccounts = currentAccounts.map { account ->
                if (account.accountToken() != targetKey) {
                    account
                } else {
                    // Tokens in the merged list are unique, so at most one entry is replaced.
                    updated = true
                    account.copy(logoBase64 = cleanedLogo)
                }
            }

            if (!updated) return@edit

            prefs[KEY_SCHOOL_ACCOUNT_LIST_JSON] = schoolAccountsToJson(updatedAccounts)

            val activeMatch = updatedAccounts.firstOrNull { account ->
                account.accountToken() == activeAccountKey
            }
            // Only the copied keys are refreshed; the active token is left as it is, because the
            // account's identity has not changed.
            if (activeMatch != null) {
                prefs.writeLegacyActiveAccount(activeMatch)
            }
        }

        return updated
    }

    suspend fun updateOrganizationAccountLogo(organizationId: String, keyId: String, logoBase64: String): Boolean =
        updateSchoolAccountLogo(organizationId, keyId, logoBase64)

    // Resolution order is: no accounts gives the default SchoolAccount(); the marker gives the
    // default too; next a token match; then a match on the schoolId and keyId single keys; and
    // finally the first account. For example, token "a|k" not in the list with single keys "B"/"x"
    // returns the stored "b|x" account.
    private fun Preferences.toSchoolAccount(): SchoolAccount {
        val accounts = toSchoolAccounts()
        if (accounts.isEmpty()) return SchoolAccount()

        // Stored tokens are already lowercase, since accountToken produces them, so a plain
        // equality check is enough here.
        val activeToken = (this[KEY_ACTIVE_ACCOUNT_TOKEN].orEmpty()).trim()
        if (activeToken == NO_ACTIVE_ACCOUNT_TOKEN) {
            return SchoolAccount()
        }

        accounts.firstOrNull { it.accountToken() == activeToken }?.let { return it }

        // Fall back to the ids stored in the single-account keys, then to the first account.
        val legacyActive = SchoolAccount(
            schoolId = this[KEY_SCHOOL_ID].orEmpty(),
            keyId = this[KEY_KEY_ID].orEmpty()
        ).accountToken()

        if (legacyActive.isNotBlank()) {
            accounts.firstOrNull { it.accountToken() == legacyActive }?.let { return it }
        }

        return accounts.first()
    }

    // JSON entries come first in stored order, each normalized and skipped if unusable or already
    // seen. The account built from the single keys is added last, and only when it is usable and
    // its token is new. An account kept only in those keys therefore still appears in the list.
    private fun Preferences.toSchoolAccounts(): List<SchoolAccount> {
        val parsedAccounts = parseSchoolAccountsJson(this[KEY_SCHOOL_ACCOUNT_LIST_JSON].orEmpty())
        val legacyActiveAccount = SchoolAccount(
            schoolName = this[KEY_SCHOOL_NAME].orEmpty(),
            logoBase64 = this[KEY_LOGO_BASE64].orEmpty(),
            npsn = this[KEY_NPSN].orEmpty(),
            address = this[KEY_ADDRESS].orEmpty(),
            phone = this[KEY_PHONE].orEmpty(),
            email = this[KEY_EMAIL].orEmpty(),
            principalName = this[KEY_PRINCIPAL_NAME].orEmpty(),
            schoolId = this[KEY_SCHOOL_ID].orEmpty(),
            organizationId = this[KEY_ORGANIZATION_ID].orEmpty().ifBlank { this[KEY_SCHOOL_ID].orEmpty() },
            organizationMode = this[KEY_ORGANIZATION_MODE].orEmpty().ifBlank { "EDUCATION" },
            keyId = this[KEY_KEY_ID].orEmpty(),
            financeApiUrl = this[KEY_FINANCE_API_URL].orEmpty(),
            financeSpreadsheetId = this[KEY_FINANCE_SPREADSHEET_ID].orEmpty()
        ).normalized()

        val combined = mutableListOf<SchoolAccount>()
        val seen = mutableSetOf<String>()

        parsedAccounts.forEach { account ->
            val normalized = account.normalized()
            if (!normalized.isUsableAccount()) return@forEach
            val key = normalized.accountToken()
            if (key.isBlank() || key in seen) return@forEach
            seen += key
            combined += normalized
        }

        if (legacyActiveAccount.isUsableAccount()) {
            val key = legacyActiveAccount.accountToken()
            if (key.isNotBlank() && key !in seen) {
                seen += key
                combined += legacyActiveAccount
            }
        }

        return combined
    }

    // Blank text or text that is not a JSON array gives an empty list. Elements that are not
    // objects are skipped, and missing fields read as empty strings through optString.
    private fun parseSchoolAccountsJson(rawJson: String): List<SchoolAccount> {
        val cleanJson = rawJson.trim()
        if (cleanJson.isBlank()) return emptyList()

        val array = runCatching { JSONArray(cleanJson) }.getOrElse { return emptyList() }
        val accounts = mutableListOf<SchoolAccount>()

        for (index in 0 until array.length()) {
            val item = array.optJSONObject(index) ?: continue
            accounts += SchoolAccount(
                schoolName = item.optString("schoolName"),
                logoBase64 = item.optString("logoBase64"),
                npsn = item.optString("npsn"),
                address = item.optString("address"),
                phone = item.optString("phone"),
                email = item.optString("email"),
                principalName = item.optString("principalName"),
                schoolId = item.optString("schoolId"),
                organizationId = item.optString("organizationId").ifBlank { item.optString("schoolId") },
                organizationMode = item.optString("organizationMode").ifBlank { "EDUCATION" },
                keyId = item.optString("keyId"),
                financeApiUrl = item.optString("financeApiUrl"),
                financeSpreadsheetId = item.optString("financeSpreadsheetId")
            )
        }

        return accounts
    }

    // Entries are normalized again, and unusable ones are dropped here as well, so the stored JSON
    // holds only accounts with both ids.
    private fun schoolAccountsToJson(accounts: List<SchoolAccount>): String {
        val array = JSONArray()
        accounts.forEach { account ->
            val normalized = account.normalized()
            if (!normalized.isUsableAccount()) return@forEach

            array.put(
                JSONObject()
                    .put("schoolName", normalized.schoolName)
                    .put("logoBase64", normalized.logoBase64)
                    .put("npsn", normalized.npsn)
                    .put("address", normalized.address)
                    .put("phone", normalized.phone)
                    .put("email", normalized.email)
                    .put("principalName", normalized.principalName)
                    .put("schoolId", normalized.schoolId)
                    .put("organizationId", normalized.organizationId)
                    .put("organizationMode", normalized.organizationMode)
                    .put("keyId", normalized.keyId)
                    .put("financeApiUrl", normalized.financeApiUrl)
                    .put("financeSpreadsheetId", normalized.financeSpreadsheetId)
            )
        }
        return array.toString()
    }

    // Returns the target first, then every other usable account in its old order without the old
    // copy of the target. For example, saving B into [A, B, C] gives [B, A, C]. An unusable target
    // leaves the list unchanged.
    private fun upsertSchoolAccount(
        currentAccounts: List<SchoolAccount>,
        targetAccount: SchoolAccount
    ): List<SchoolAccount> {
        val normalizedTarget = targetAccount.normalized()
        if (!normalizedTarget.isUsableAccount()) return currentAccounts

        val targetKey = normalizedTarget.accountToken()
        // The previous copy is found by token and kept only to supply its logo.
        val previousAccount = currentAccounts.firstOrNull { account ->
            account.normalized().accountToken() == targetKey
        }?.normalized()

        // A blank logo keeps the logo already stored for the same account.
        val resolvedTarget = if (normalizedTarget.logoBase64.isBlank()) {
            normalizedTarget.copy(logoBase64 = previousAccount?.logoBase64.orEmpty())
        } else {
            normalizedTarget
        }

        val updatedAccounts = mutableListOf<SchoolAccount>()
        updatedAccounts += resolvedTarget

        currentAccounts.forEach { account ->
            val normalizedCurrent = account.normalized()
            if (!normalizedCurrent.isUsableAccount()) return@forEach
            if (normalizedCurrent.accountToken() == targetKey) return@forEach
            updatedAccounts += normalizedCurrent
        }

        return updatedAccounts
    }

    // Overwrites all thirteen single keys, so no field from a previously active account survives.
    // Passing the default SchoolAccount() resets them together.
    private fun MutablePreferences.writeLegacyActiveAccount(
        account: SchoolAccount
    ) {
        this[KEY_SCHOOL_NAME] = account.schoolName
        this[KEY_LOGO_BASE64] = account.logoBase64
        this[KEY_NPSN] = account.npsn
        this[KEY_ADDRESS] = account.address
        this[KEY_PHONE] = account.phone
        this[KEY_EMAIL] = account.email
        this[KEY_PRINCIPAL_NAME] = account.principalName
        this[KEY_SCHOOL_ID] = account.schoolId
        this[KEY_ORGANIZATION_ID] = account.organizationId
        this[KEY_ORGANIZATION_MODE] = account.organizationMode
        this[KEY_KEY_ID] = account.keyId
        this[KEY_FINANCE_API_URL] = account.financeApiUrl
        this[KEY_FINANCE_SPREADSHEET_ID] = account.financeSpreadsheetId
    }

    // Trims every field; a blank organizationId takes the trimmed schoolId, and a blank
    // organizationMode becomes "EDUCATION", the same defaults that both readers apply.
    private fun SchoolAccount.normalized(): SchoolAccount =
        SchoolAccount(
            schoolName = schoolName.trim(),
            logoBase64 = logoBase64.trim(),
            npsn = npsn.trim(),
            address = address.trim(),
            phone = phone.trim(),
            email = email.trim(),
            principalName = principalName.trim(),
            schoolId = schoolId.trim(),
            organizationId = organizationId.trim().ifBlank { schoolId.trim() },
            organizationMode = organizationMode.trim().ifBlank { "EDUCATION" },
            keyId = keyId.trim(),
            financeApiUrl = financeApiUrl.trim(),
            financeSpreadsheetId = financeSpreadsheetId.trim()
        )

    // True exactly when accountToken is non-blank, because both checks reject blank or
    // whitespace-only ids.
    private fun SchoolAccount.isUsableAccount(): Boolean =
        schoolId.isNotBlank() && keyId.isNotBlank()

    // Case-insensitive "schoolId|keyId" identity; empty when either part is blank.
    private fun SchoolAccount.accountToken(): String {
        // For example, ("SMA 1 ", "K9") gives "sma 1|k9".
        val normalizedSchoolId = schoolId.trim().lowercase()
        val normalizedKeyId = keyId.trim().lowercase()
        if (normalizedSchoolId.isBlank() || normalizedKeyId.isBlank()) return ""
        return "$normalizedSchoolId|$normalizedKeyId"
    }

    companion object {
        /**
         * Every real token contains "|" and this marker does not, so an explicit clear can never
         * be mistaken for an account. It also differs from a missing key.
         */
        private const val NO_ACTIVE_ACCOUNT_TOKEN = "__NO_ACTIVE_ACCOUNT__"

        /**
         * Holds the JSON array written by schoolAccountsToJson.
         */
        private val KEY_SCHOOL_ACCOUNT_LIST_JSON = stringPreferencesKey("school_account_list_json")
        private val KEY_ACTIVE_ACCOUNT_TOKEN = stringPreferencesKey("school_active_account_token")
        private val KEY_LOGGED_OUT_SCHOOL_ID = stringPreferencesKey("school_logged_out_id")

        /**
         * These single keys mirror the active account and are also read back by toSchoolAccounts
         * as one extra account.
         */
        private val KEY_SCHOOL_NAME = stringPreferencesKey("school_name")
        private val KEY_LOGO_BASE64 = stringPreferencesKey("school_logo_base64")
        private val KEY_NPSN = stringPreferencesKey("school_npsn")
        private val KEY_ADDRESS = stringPreferencesKey("school_address")
        private val KEY_PHONE = stringPreferencesKey("school_phone")
        private val KEY_EMAIL = stringPreferencesKey("school_email")
        private val KEY_PRINCIPAL_NAME = stringPreferencesKey("school_principal_name")
        private val KEY_SCHOOL_ID = stringPreferencesKey("school_id")
        private val KEY_ORGANIZATION_ID = stringPreferencesKey("organization_id")
        private val KEY_ORGANIZATION_MODE = stringPreferencesKey("organization_mode")
        private val KEY_KEY_ID = stringPreferencesKey("school_key_id")
        private val KEY_FINANCE_API_URL = stringPreferencesKey("school_finance_api_url")

        private val KEY_FINANCE_SPREADSHEET_ID = stringPreferencesKey("school_finance_spreadsheet_id")
    }
}
