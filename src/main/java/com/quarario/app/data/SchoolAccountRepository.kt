/*
 * Manages school and organization accounts on top of a set of local stores and a directory client,
 * and keeps the sync backend pointed at whichever account is active. Register, login, activate and
 * profile-update calls first ask the client or the store; only when that succeeds with an account
 * is the account saved and saveSchoolRouteSyncConfig run. Moving from one account id to a
 * different one wipes local transaction data and resets template groups and cash accounts to
 * defaults through clearAllTransactionDataForSchoolSwitch. Logout saves the id being left, so the
 * next login can still detect a switch. The last two public methods push local master data to the
 * sheet backend or replace local master data with a non-empty remote copy.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.R
import com.quarario.app.util.AppLogger
import kotlinx.coroutines.flow.Flow

/**
 * School and organization flows run in parallel but share one logged-out id slot, one sync
 * settings store and the same local transaction data.
 */
class SchoolAccountRepository(
    context: Context,
    private val schoolAccountStore: SchoolAccountStore,
    private val syncSettingsStore: SyncSettingsStore,
    private val schoolDirectoryClient: SchoolDirectoryClient,
    private val gSheetSyncClient: GSheetSyncClient,
    private val templateGroupStore: TemplateGroupStore,
    private val cashAccountStore: CashAccountStore,
    private val transactionChipModelStore: TransactionChipModelStore,
    private val transactionRepository: TransactionRepository,
    private val remoteSyncStateStore: RemoteSyncStateStore
) {
    /**
     * The application context is kept so resource string lookups do not depend on the lifetime of
     * the context passed in.
     */
    private val appContext = context.applicationContext

    fun observeSyncSettings(): Flow<SyncSettings> = syncSettingsStore.observeSettings()

    fun observeSchoolAccount(): Flow<SchoolAccount> = schoolAccountStore.observeSchoolAccount()
    fun observeSchoolAccounts(): Flow<List<SchoolAccount>> = schoolAccountStore.observeSchoolAccounts()

    fun isSchoolDirectoryConfigured(): Boolean = schoolDirectoryClient.isConfigured()
    fun observeOrganizationAccount(): Flow<SchoolAccount> = schoolAccountStore.observeOrganizationAccount()
    fun observeOrganizationAccounts(): Flow<List<SchoolAccount>> = schoolAccountStore.observeOrganizationAccounts()
    /**
     * Answers from the same client check as isSchoolDirectoryConfigured, so both always agree.
     */
    fun isOrganizationDirectoryConfigured(): Boolean = schoolDirectoryClient.isConfigured()

    suspend fun isRemoteSyncConfigured(): Boolean {
        return gSheetSyncClient.isConfigured()
    }

    /**
     * Both values are passed to the store as given, without trimming.
     */
    suspend fun saveSyncSettings(
        apiUrl: String,
        spreadsheetId: String
    ) {
        syncSettingsStore.saveSettings(apiUrl, spreadsheetId)
    }

    /**
     * Every value is trimmed before storing. The result is always a success carrying the saved
     * message; a failure inside the store is not turned into a false result here.
     */
    suspend fun saveSyncBackendSelection(
        mode: SchoolSyncBackendMode,
        gscriptApiUrl: String,
        gscriptSpreadsheetId: String,
        domainApiUrl: String,
        domainSpreadsheetId: String
    ): AuthActionResult {
        val normalizedSelection = SyncBackendSelection(
            mode = mode,
            gscriptApiUrl = gscriptApiUrl.trim(),
            gscriptSpreadsheetId = gscriptSpreadsheetId.trim(),
            domainApiUrl = domainApiUrl.trim(),
            domainSpreadsheetId = domainSpreadsheetId.trim()
        )
        syncSettingsStore.saveBackendSelection(normalizedSelection)

        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.school_sync_msg_saved)
        )
    }

    /**
     * A null from the client means the backend could not be reached. A failed result, or a
     * successful one with no account, is returned unchanged and nothing is saved. Unlike login,
     * registering never checks for an account switch, so local data is kept.
     */
    suspend fun registerSchoolAccount(input: SchoolRegistrationInput): SchoolAuthResult {
        val result = schoolDirectoryClient.registerSchool(input)
            ?: return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
            )

        val account = result.schoolAccount
        if (!result.success || account == null) {
            return result
        }

        schoolAccountStore.saveSchoolAccount(account)
        saveSchoolRouteSyncConfig(account)
        return result
    }

    suspend fun registerOrganizationAccount(input: SchoolRegistrationInput): SchoolAuthResult {
        val result = schoolDirectoryClient.registerOrganization(input)
            ?: return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
            )

        val account = result.schoolAccount
        if (!result.success || account == null) {
            return result
        }

        schoolAccountStore.saveOrganizationAccount(account)
        saveSchoolRouteSyncConfig(account)
        return result
    }

    suspend fun loginSchoolAccount(
        schoolId: String,
        keyId: String,
        userRoleRaw: String? = null
    ): SchoolAuthResult {
        // Read before the network call and before saveSchoolAccount, so the switch check below
        // compares against the account that was active before this login.
        val previousAccount = schoolAccountStore.getSchoolAccount()
        val result = schoolDirectoryClient.loginSchool(
            schoolId = schoolId,
            keyId = keyId,
            userRoleRaw = userRoleRaw
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val incomingAccount = result.schoolAccount
        if (!result.success || incomingAccount == null) {
            return result
        }

        val incomingSchoolId = incomingAccount.schoolId.trim()
        val previousSchoolId = previousAccount.schoolId.trim().ifBlank { schoolAccountStore.getLoggedOutSchoolId() }
        // A switch counts only when both ids are non-blank and differ ignoring case. After a logout
        // the previous id is the one logged out of. The first login, with a blank previous id, or
        // a re-login to the same id keeps local data.
        if (previousSchoolId.isNotBlank() &&
            incomingSchoolId.isNotBlank() &&
            !previousSchoolId.equals(incomingSchoolId, ignoreCase = true)
        ) {
            // The wipe runs before the new account is saved. For example, a previous id "A1" and
            // an incoming "B2" clear the data, while "a1" against "A1" keeps it.
            clearAllTransactionDataForSchoolSwitch()
        }

        schoolAccountStore.saveSchoolAccount(incomingAccount)
        saveSchoolRouteSyncConfig(incomingAccount)
        return result
    }

    /**
     * Works like loginSchoolAccount but uses the organization slots of the store. The fallback id
     * comes from the same logged-out slot that school logout writes. So an id left by logging out
     * of a school is also compared here.
     */
    suspend fun loginOrganizationAccount(
        organizationId: String,
        keyId: String,
        userRoleRaw: String? = null
    ): SchoolAuthResult {
        val previousAccount = schoolAccountStore.getOrganizationAccount()
        val result = schoolDirectoryClient.loginOrganization(
            organizationId = organizationId,
            keyId = keyId,
            userRoleRaw = userRoleRaw
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val incomingAccount = result.schoolAccount
        if (!result.success || incomingAccount == null) {
            return result
        }

        val incomingOrganizationId = incomingAccount.schoolId.trim()
        val previousOrganizationId = previousAccount.schoolId.trim().ifBlank { schoolAccountStore.getLoggedOutSchoolId() }
        if (previousOrganizationId.isNotBlank() &&
            incomingOrganizationId.isNotBlank() &&
            !previousOrganizationId.equals(incomingOrganizationId, ignoreCase = true)
        ) {
            clearAllTransactionDataForSchoolSwitch()
        }

        schoolAccountStore.saveOrganizationAccount(incomingAccount)
        saveSchoolRouteSyncConfig(incomingAccount)
        return result
    }

    /**
     * Switches to an account already saved on the device, with no network call. A null from
     * setActiveSchoolAccount, meaning no usable saved match, gives the invalid-data message. The
     * switch check and sync rerouting then run as in login.
     */
    suspend fun activateSavedSchoolAccount(
        schoolId: String,
        keyId: String
    ): SchoolAuthResult {
        val previousAccount = schoolAccountStore.getSchoolAccount()
        val account = schoolAccountStore.setActiveSchoolAccount(schoolId, keyId)
            ?: return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )

        // Read from previousAccount, which was captured before setActiveSchoolAccount changed the
        // active account.
        val previousSchoolId = previousAccount.schoolId.trim().ifBlank { schoolAccountStore.getLoggedOutSchoolId() }
        val newSchoolId = account.schoolId.trim()
        if (previousSchoolId.isNotBlank() &&
            newSchoolId.isNotBlank() &&
            !previousSchoolId.equals(newSchoolId, ignoreCase = true)
        ) {
            clearAllTransactionDataForSchoolSwitch()
        }

        saveSchoolRouteSyncConfig(account)

        return SchoolAuthResult(
            success = true,
            message = appContext.getString(R.string.common_msg_success),
            schoolAccount = account
        )
    }

    /**
     * Organization counterpart of activateSavedSchoolAccount, with the same logged-out id fallback
     * and switch rule.
     */
    suspend fun activateSavedOrganizationAccount(
        organizationId: String,
        keyId: String
    ): SchoolAuthResult {
        val previousAccount = schoolAccountStore.getOrganizationAccount()
        val account = schoolAccountStore.setActiveOrganizationAccount(organizationId, keyId)
            ?: return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )

        val previousOrganizationId = previousAccount.schoolId.trim().ifBlank { schoolAccountStore.getLoggedOutSchoolId() }
        val newOrganizationId = account.schoolId.trim()
        if (previousOrganizationId.isNotBlank() &&
            newOrganizationId.isNotBlank() &&
            !previousOrganizationId.equals(newOrganizationId, ignoreCase = true)
        ) {
            clearAllTransactionDataForSchoolSwitch()
        }

        saveSchoolRouteSyncConfig(account)

        return SchoolAuthResult(
            success = true,
            message = appContext.getString(R.string.common_msg_success),
            schoolAccount = account
        )
    }

    /**
     * The active id is read and saved before the account is cleared, so the stored value is the id
     * being left. Local transaction data is not wiped here. A later login or activation to a
     * different id does that, using the saved id.
     */
    suspend fun logoutActiveSchoolAccount(): AuthActionResult {
        schoolAccountStore.saveLoggedOutSchoolId(schoolAccountStore.getSchoolAccount().schoolId)
        schoolAccountStore.clearActiveSchoolAccount()
        // Blanks the plain sync settings, detaching sync from the account just logged out.
        syncSettingsStore.saveSettings(apiUrl = "", spreadsheetId = "")

        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.sync_msg_school_account_logged_out)
        )
    }

    suspend fun logoutActiveOrganizationAccount(): AuthActionResult {
        // Writes the same logged-out slot as the school logout, so whichever logout ran last
        // decides the fallback id for both login flows.
        schoolAccountStore.saveLoggedOutSchoolId(schoolAccountStore.getOrganizationAccount().schoolId)
        schoolAccountStore.clearActiveOrganizationAccount()
        syncSettingsStore.saveSettings(apiUrl = "", spreadsheetId = "")

        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.sync_msg_school_account_logged_out)
        )
    }

    /**
     * Removes one saved account. The data is wiped only when the removed entry was the active one.
     * A false from the store means no match and returns the invalid-data message without touching
     * anything else.
     */
    suspend fun removeSavedSchoolAccount(
        schoolId: String,
        keyId: String
    ): AuthActionResult {
        val activeBeforeRemove = schoolAccountStore.getSchoolAccount()
        val removed = schoolAccountStore.removeSchoolAccount(schoolId, keyId)
        if (!removed) {
            return AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        // Compared ignoring case but not trimmed. Active ("S1","K1") removed as ("s1","k1") counts
        // as the active one.
        val activeRemoved = activeBeforeRemove.schoolId.equals(schoolId, ignoreCase = true) &&
            activeBeforeRemove.keyId.equals(keyId, ignoreCase = true)

        // The blank guard stops a wipe when no account was active, since an empty active account
        // could otherwise match blank arguments.
        if (activeRemoved &&
            activeBeforeRemove.schoolId.isNotBlank() &&
            activeBeforeRemove.keyId.isNotBlank()
        ) {
            clearAllTransactionDataForSchoolSwitch()
        }

        // Whatever the store reports as active after removal feeds the sync config. If it has
        // blank finance fields, the domain URL and spreadsheet id are saved blank.
        val remaining = schoolAccountStore.getSchoolAccount()
        saveSchoolRouteSyncConfig(remaining)
        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.sync_msg_school_account_removed)
        )
    }

    /**
     * Same flow as removeSavedSchoolAccount, using the organization slots.
     */
    suspend fun removeSavedOrganizationAccount(
        organizationId: String,
        keyId: String
    ): AuthActionResult {
        val activeBeforeRemove = schoolAccountStore.getOrganizationAccount()
        val removed = schoolAccountStore.removeOrganizationAccount(organizationId, keyId)
        if (!removed) {
            return AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        val activeRemoved = activeBeforeRemove.schoolId.equals(organizationId, ignoreCase = true) &&
            activeBeforeRemove.keyId.equals(keyId, ignoreCase = true)

        if (activeRemoved &&
            activeBeforeRemove.schoolId.isNotBlank() &&
            activeBeforeRemove.keyId.isNotBlank()
        ) {
            clearAllTransactionDataForSchoolSwitch()
        }

        val remaining = schoolAccountStore.getOrganizationAccount()
        saveSchoolRouteSyncConfig(remaining)
        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.sync_msg_school_account_removed)
        )
    }

    /**
     * Updates the logo only in the local store, with no directory call. Blank ids after trimming
     * are rejected before the store is touched, and a false from the store gives the same
     * invalid-data message.
     */
    suspend fun updateSavedSchoolAccountLogo(
        schoolId: String,
        keyId: String,
        logoBase64: String
    ): AuthActionResult {
        val normalizedSchoolId = schoolId.trim()
        val normalizedKeyId = keyId.trim()
        if (normalizedSchoolId.isBlank() || normalizedKeyId.isBlank()) {
            return AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        val normalizedLogoBase64 = logoBase64.trim()
        val updated = schoolAccountStore.updateSchoolAccountLogo(
            schoolId = normalizedSchoolId,
            keyId = normalizedKeyId,
            logoBase64 = normalizedLogoBase64
        )
        if (!updated) {
            return AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        return AuthActionResult(
            success = true,
            message = appContext.getString(R.string.sync_msg_school_account_logo_updated)
        )
    }

    /**
     * Unlike the school version, this sends the logo to the directory client and then saves the
     * returned account locally. After that it restores the organization that was active before the
     * call. When the server fails, only its message is passed back, wrapped as an
     * AuthActionResult.
     */
    suspend fun updateSavedOrganizationAccountLogo(
        organizationId: String,
        keyId: String,
        logoBase64: String
    ): AuthActionResult {
        val normalizedOrganizationId = organizationId.trim()
        val normalizedKeyId = keyId.trim()
        if (normalizedOrganizationId.isBlank() || normalizedKeyId.isBlank()) {
            return AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        val normalizedLogoBase64 = logoBase64.trim()
        val previousAccount = schoolAccountStore.getOrganizationAccount()
        val result = schoolDirectoryClient.updateOrganizationLogo(
            organizationId = normalizedOrganizationId,
            keyId = normalizedKeyId,
            logoBase64 = normalizedLogoBase64
        ) ?: return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val account = result.schoolAccount
        if (!result.success || account == null) {
            return AuthActionResult(
                success = false,
                message = result.message
            )
        }

        // Saving the returned account may change which organization is active, so the branches
        // below put back the earlier state.
        schoolAccountStore.saveOrganizationAccount(account)
        val previousOrganizationId = previousAccount.schoolId.trim()
        // Previous "ORG1" and returned "org1" count as the same, so sync is rerouted to the fresh
        // data. With previous "ORG2", ORG2 is made active again with its own key, and the result
        // of that call is ignored. With no previous organization, the active slot is cleared.
        if (previousOrganizationId.equals(account.schoolId.trim(), ignoreCase = true)) {
            saveSchoolRouteSyncConfig(account)
        } else if (previousOrganizationId.isBlank()) {
            schoolAccountStore.clearActiveOrganizationAccount()
        } else {
            schoolAccountStore.setActiveOrganizationAccount(previousAccount.schoolId, previousAccount.keyId)
        }
        return AuthActionResult(
            success = true,
            message = result.message.ifBlank {
                appContext.getString(R.string.sync_msg_school_account_logo_updated)
            }
        )
    }

    /**
     * Edits the profile of the active school using its stored id and key. If either is blank after
     * trimming, the call fails before any network request. The profile fields are sent untrimmed.
     */
    suspend fun updateActiveSchoolProfile(
        schoolName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult {
        val activeSchool = schoolAccountStore.getSchoolAccount()
        val activeSchoolId = activeSchool.schoolId.trim()
        val activeKeyId = activeSchool.keyId.trim()
        if (activeSchoolId.isBlank() || activeKeyId.isBlank()) {
            return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        val result = schoolDirectoryClient.updateSchoolProfile(
            schoolId = activeSchoolId,
            keyId = activeKeyId,
            schoolName = schoolName,
            npsn = npsn,
            address = address,
            phone = phone,
            email = email,
            principalName = principalName
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val account = result.schoolAccount
        if (!result.success || account == null) {
            return result
        }

        schoolAccountStore.saveSchoolAccount(account)
        saveSchoolRouteSyncConfig(account)
        return result
    }

    /**
     * Organization counterpart of updateActiveSchoolProfile. Organization ids are read from the
     * account's schoolId field.
     */
    suspend fun updateActiveOrganizationProfile(
        organizationName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult {
        val activeOrganization = schoolAccountStore.getOrganizationAccount()
        val activeOrganizationId = activeOrganization.schoolId.trim()
        val activeKeyId = activeOrganization.keyId.trim()
        if (activeOrganizationId.isBlank() || activeKeyId.isBlank()) {
            return SchoolAuthResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_school_data_invalid)
            )
        }

        val result = schoolDirectoryClient.updateOrganizationProfile(
            organizationId = activeOrganizationId,
            keyId = activeKeyId,
            organizationName = organizationName,
            npsn = npsn,
            address = address,
            phone = phone,
            email = email,
            principalName = principalName
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val account = result.schoolAccount
        if (!result.success || account == null) {
            return result
        }

        schoolAccountStore.saveOrganizationAccount(account)
        saveSchoolRouteSyncConfig(account)
        return result
    }

    /**
     * Logs in again as the active school with a role. Returns null when no school is active and no
     * call is made, and a failure result when the backend is unreachable, so callers can tell the
     * two apart. The id stays the same, so there is no switch check and no wipe.
     */
    suspend fun applySchoolRouteForUserRole(userRoleRaw: String): SchoolAuthResult? {
        val activeSchool = schoolAccountStore.getSchoolAccount()
        val schoolId = activeSchool.schoolId.trim()
        val keyId = activeSchool.keyId.trim()

        if (schoolId.isBlank() || keyId.isBlank()) {
            return null
        }

        val result = schoolDirectoryClient.loginSchool(
            schoolId = schoolId,
            keyId = keyId,
            userRoleRaw = userRoleRaw
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val updatedAccount = result.schoolAccount
        if (!result.success || updatedAccount == null) {
            return result
        }

        schoolAccountStore.saveSchoolAccount(updatedAccount)
        saveSchoolRouteSyncConfig(updatedAccount)
        return result
    }

    /**
     * Organization counterpart of applySchoolRouteForUserRole, with the same null-versus-failure
     * rule.
     */
    suspend fun applyOrganizationRouteForUserRole(userRoleRaw: String): SchoolAuthResult? {
        val activeOrganization = schoolAccountStore.getOrganizationAccount()
        val organizationId = activeOrganization.schoolId.trim()
        val keyId = activeOrganization.keyId.trim()

        if (organizationId.isBlank() || keyId.isBlank()) {
            return null
        }

        val result = schoolDirectoryClient.loginOrganization(
            organizationId = organizationId,
            keyId = keyId,
            userRoleRaw = userRoleRaw
        ) ?: return SchoolAuthResult(
            success = false,
            message = appContext.getString(R.string.finance_msg_school_backend_unreachable)
        )

        val updatedAccount = result.schoolAccount
        if (!result.success || updatedAccount == null) {
            return result
        }

        schoolAccountStore.saveOrganizationAccount(updatedAccount)
        saveSchoolRouteSyncConfig(updatedAccount)
        return result
    }

    /**
     * Returns false without a request when the backend is not configured. Otherwise it returns the
     * client's own result after sending both template group types, the cash accounts and the
     * current chip model.
     */
    suspend fun pushMasterDataFromLocal(): Boolean {
        if (!gSheetSyncClient.isConfigured()) {
            return false
        }
        return gSheetSyncClient.pushMasterData(
            incomeGroups = templateGroupStore.getGroups(TransactionType.INCOME),
            expenseGroups = templateGroupStore.getGroups(TransactionType.EXPENSE),
            cashAccounts = cashAccountStore.getAccounts(),
            chipModel = transactionChipModelStore.currentModel()
        )
    }

    /**
     * A true result means at least one remote list replaced local data.
     */
    suspend fun syncMasterDataFromServerOrSeedLocal(): Boolean {
        if (!gSheetSyncClient.isConfigured()) {
            return false
        }
        val remote = gSheetSyncClient.pullMasterData() ?: return false
        // The chip model alone does not count as remote data. When all three lists are empty,
        // nothing local changes, including the chip model, and false is returned.
        if (remote.incomeGroups.isEmpty() &&
            remote.expenseGroups.isEmpty() &&
            remote.cashAccounts.isEmpty()
        ) {
            return false
        }

        // A blank remote chip model keeps the local one. Any other value goes through
        // TransactionChipModel.fromId.
        if (remote.chipModel.isNotBlank()) {
            transactionChipModelStore.setModel(TransactionChipModel.fromId(remote.chipModel))
        }

        // Each list is replaced only when its remote copy is non-empty. For example, remote income
        // with two groups, empty expenses and one cash account replaces income and cash, keeps
        // local expense groups and returns true.
        if (remote.incomeGroups.isNotEmpty()) {
            templateGroupStore.replaceGroups(TransactionType.INCOME, remote.incomeGroups)
        }
        if (remote.expenseGroups.isNotEmpty()) {
            templateGroupStore.replaceGroups(TransactionType.EXPENSE, remote.expenseGroups)
        }
        if (remote.cashAccounts.isNotEmpty()) {
            cashAccountStore.replaceAccounts(remote.cashAccounts)
        }

        return true
    }

    /**
     * Always selects DOMAIN mode and blanks both gscript fields. So every login, activation,
     * profile update or removal overwrites backend choices made through saveSyncBackendSelection.
     * The finance URL and spreadsheet id are trimmed, and they are stored even when blank.
     */
    private suspend fun saveSchoolRouteSyncConfig(account: SchoolAccount) {
        val apiUrl = account.financeApiUrl.trim()
        val spreadsheetId = account.financeSpreadsheetId.trim()
        syncSettingsStore.saveBackendSelection(
            SyncBackendSelection(
                mode = SchoolSyncBackendMode.DOMAIN,
                gscriptApiUrl = "",
                gscriptSpreadsheetId = "",
                domainApiUrl = apiUrl,
                domainSpreadsheetId = spreadsheetId
            )
        )
    }

    /**
     * Runs on an account switch. Local transaction rows and remote sync state are cleared first,
     * then income groups, expense groups and cash accounts are reset to their defaults.
     */
    private suspend fun clearAllTransactionDataForSchoolSwitch() {
        AppLogger.i(TAG, "clearAllTransactionDataForSchoolSwitch")
        transactionRepository.clearAllLocalTransactionRows()
        remoteSyncStateStore.clearAll()

        templateGroupStore.replaceGroups(
            TransactionType.INCOME,
            TemplateGroupDefaults.incomeGroups
        )
        templateGroupStore.replaceGroups(
            TransactionType.EXPENSE,
            TemplateGroupDefaults.expenseGroups
        )
        cashAccountStore.replaceAccounts(CashAccountDefaults.items)

        // Month keys are read after the rows are cleared, so the active month becomes the first
        // key still known, or an empty string when none remain.
        val newActiveMonth = transactionRepository.knownMonthKeys().firstOrNull().orEmpty()
        transactionRepository.switchActiveMonth(newActiveMonth)
    }

    companion object {
        private const val TAG = "SchoolAccountRepository"
    }
}
