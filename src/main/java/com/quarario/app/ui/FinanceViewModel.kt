/*
 * Holds every screen's state in one MutableStateFlow and turns user actions into calls on the
 * repositories, the stores and the finance use case. At construction it starts one collector per
 * data source, and each folds its latest value into the shared state through update. Flows that
 * depend on the active school, the signed-in user and the all-staff attendance right are restarted
 * through flatMapLatest whenever one of those three values changes. Actions take a snapshot of the
 * state for the actor's username, role, school id and permission flags, run in viewModelScope, and
 * write their outcome into one of several per-area message fields. Many finance actions end with
 * refreshReport, which reloads the report lists that span all months.
 */
package com.quarario.app.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.quarario.app.R
import com.quarario.app.data.AppSettingsStore
import com.quarario.app.data.AppUserRecord
import com.quarario.app.data.AppUserRole
import com.quarario.app.data.AttendanceSettingsStore
import com.quarario.app.data.AttendanceUserSettings
import com.quarario.app.data.AuthActionResult
import com.quarario.app.data.AuthRepository
import com.quarario.app.data.BusinessSaleItemInput
import com.quarario.app.data.CashAccountStore
import com.quarario.app.data.FinanceBackupCodec
import com.quarario.app.data.FinanceRepository
import com.quarario.app.data.HomeContentStore
import com.quarario.app.data.PayrollActionResult
import com.quarario.app.data.PrayerAttendancePrayer
import com.quarario.app.data.PrayerAttendanceStatus
import com.quarario.app.data.SchoolRegistrationInput
import com.quarario.app.data.SchoolSyncBackendMode
import com.quarario.app.data.StaffBreakSchedule
import com.quarario.app.data.StaffHolidaySchedule
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType
import com.quarario.app.data.TemplateGroupStore
import com.quarario.app.data.TransactionChipModel
import com.quarario.app.data.TransactionType
import com.quarario.app.data.UserAccessProfile
import com.quarario.app.domain.usecase.FinanceActionResult
import com.quarario.app.domain.usecase.FinanceActionUseCase
import java.time.LocalDate
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * The shell's state holder. It collects the repositories' flows into one FinanceUiState and offers
 * the actions the screens call; each action goes through the repositories or the use case and
 * writes its outcome into the message field the screen concerned shows.
 */
class FinanceViewModel(
    application: Application,
    internal val repository: FinanceRepository,
    private val authRepository: AuthRepository,
    internal val financeActionUseCase: FinanceActionUseCase,
    private val templateGroupStore: TemplateGroupStore,
    private val cashAccountStore: CashAccountStore,
    private val attendanceSettingsStore: AttendanceSettingsStore,
    private val homeContentStore: HomeContentStore
) : AndroidViewModel(application) {

    /** What a payroll slip sends ahead of its run: the period and the master data it rests on. */
    data class PendingPayrollSyncItem(
        val periodKey: String,
        val staffProfilesJson: String,
        val componentMastersJson: String
    )

    /**
     * The only writable copy of the state. Every write in this class goes through update, which
     * retries its lambda against the latest value, so collectors that run at the same time do not
     * drop each other's fields.
     */
    internal val _uiState = MutableStateFlow(FinanceUiState())
    val uiState: StateFlow<FinanceUiState> = _uiState.asStateFlow()

    /**
     * Reads the Application of AndroidViewModel on each access; used for string resources, backup
     * export and the settings store.
     */
    private val app: Application get() = getApplication()

    /**
     * Each collector below runs for the lifetime of viewModelScope. Their order only decides which
     * coroutine starts first, because each one writes only its own fields.
     */
    init {
        /**
         * A null user (signed out) is mapped by withUser to empty identity fields, so the state
         * never keeps the previous user's data.
         */
        collectInto(authRepository.observeCurrentUser()) { state, user -> state.withUser(user) }
        /**
         * combine emits only after both the month key and the transaction list have produced a
         * value, so isLoading turns false only once both are known.
         */
        collectInto(combine(repository.activeMonthKey, repository.activeTransactions) { key, rows -> key to rows }) { state, (key, rows) ->
            state.copy(activeMonthKey = key, currentMonthTransactions = rows, isLoading = false)
        }
        /**
         * Bills, template groups, cash accounts, the chip model, the attendance settings and the
         * saved organisation accounts are global flows, and each is copied into its own field as
         * it is.
         */
        collectInto(repository.observeBills()) { state, bills -> state.copy(bills = bills) }
        collectInto(templateGroupStore.observeGroups(TransactionType.INCOME)) { state, groups -> state.copy(incomeTemplateGroups = groups) }
        collectInto(templateGroupStore.observeGroups(TransactionType.EXPENSE)) { state, groups -> state.copy(expenseTemplateGroups = groups) }
        collectInto(cashAccountStore.observeAccounts()) { state, accounts -> state.copy(cashAccounts = accounts) }
        collectInto(repository.observeTransactionChipModel()) { state, model -> state.copy(transactionChipModel = model) }
        collectInto(attendanceSettingsStore.observeSettings()) { state, settings -> state.copy(attendanceSettings = settings) }
        collectInto(repository.observeSchoolAccounts()) { state, accounts -> state.copy(schoolAccounts = accounts) }
        /**
         * Copies the active organisation's profile, including schoolId. Because schoolId feeds
         * collectPerScope, a change here restarts every flow scoped to the school.
         */
        collectInto(repository.observeSchoolAccount()) { state, account ->
            state.copy(
                schoolName = account.schoolName,
                schoolNpsn = account.npsn,
                schoolAddress = account.address,
                schoolPhone = account.phone,
                schoolEmail = account.email,
                schoolPrincipalName = account.principalName,
                organizationMode = account.organizationMode,
                schoolId = account.schoolId,
                schoolKeyId = account.keyId
            )
        }
        /**
         * The sync route fields are mirrored so the settings screen can show both backend variants
         * and the selected mode.
         */
        collectInto(repository.observeSyncSettings()) { state, settings ->
            state.copy(
                syncApiUrl = settings.apiUrl,
                syncSpreadsheetId = settings.spreadsheetId,
                syncBackendMode = settings.backendMode,
                syncGscriptApiUrl = settings.gscriptApiUrl,
                syncGscriptSpreadsheetId = settings.gscriptSpreadsheetId,
                syncDomainApiUrl = settings.domainApiUrl,
                syncDomainSpreadsheetId = settings.domainSpreadsheetId
            )
        }
        // The flows below follow the active school and the signed-in user.
        collectInto(collectPerScope { schoolId, _, _ -> authRepository.observeUsersBySchoolId(schoolId) }) { state, users ->
            state.copy(schoolUsers = users, userPhotoByUsername = users.filter { it.photoBase64.isNotBlank() }.associate { it.username to it.photoBase64 })
        }
        /**
         * The pending count is the number of the shown records whose isSynced flag is false; with
         * the all-staff right the records cover every user, otherwise the signed-in user's.
         */
        collectInto(collectPerScope { schoolId, username, all -> repository.observeTeacherAttendance(username, schoolId, all) }) { state, records ->
            state.copy(staffAttendanceRecords = records, staffSyncPendingCount = records.count { !it.isSynced })
        }
        /**
         * Prayer records are scoped by school and username only; the all-staff flag is ignored
         * here.
         */
        collectInto(collectPerScope { schoolId, username, _ -> repository.observePrayerAttendance(username, schoolId) }) { state, records ->
            state.copy(prayerAttendanceRecords = records)
        }
        /**
         * The date key is read when the lambda runs, that is, at each change of the scope triple,
         * not when the calendar day changes.
         */
        collectInto(collectPerScope { schoolId, _, _ -> repository.observeStaffReminderLogs(schoolId, LocalDate.now().toString()) }) { state, logs ->
            state.copy(staffReminderLogs = logs)
        }
        /**
         * The schedule lists are decoded from stored JSON; text that does not parse gives empty
         * lists rather than an error.
         */
        collectInto(collectPerScope { schoolId, _, _ -> homeContentStore.observeHomeContent(schoolId) }) { state, content ->
            state.copy(
                homeSchoolProfileContent = content.schoolProfile,
                homeAnnouncementContent = content.announcement,
                homeArticleContent = content.article,
                homeSocialWebUrl = content.socialWebUrl,
                homeStaffHolidaySchedules = decodeHolidaySchedules(content.staffHolidaySchedulesJson),
                homeStaffBreakSchedules = decodeBreakSchedules(content.staffBreakSchedulesJson)
            )
        }
        /**
         * Fills the report lists once at start; later calls follow actions that change
         * transactions.
         */
        refreshReport()
    }

    /**
     * Starts a collector that applies each emitted value to the current state; the collector is
     * cancelled with viewModelScope.
     */
    private fun <T> collectInto(flow: Flow<T>, apply: (FinanceUiState, T) -> FinanceUiState) {
        viewModelScope.launch { flow.collect { value -> _uiState.update { apply(it, value) } } }
    }

    /**
     * Maps the state to (schoolId, currentUsername, canViewAllStaffAttendance).
     * distinctUntilChanged drops emissions caused by other fields, and flatMapLatest cancels the
     * previous source when the triple changes. For example, signing in changes currentUsername
     * from "" to the user's name, so the attendance flows are resubscribed for that user.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> collectPerScope(source: (String, String, Boolean) -> Flow<T>): Flow<T> =
        _uiState.map { Triple(it.schoolId, it.currentUsername, it.canViewAllStaffAttendance) }
            .distinctUntilChanged()
            .flatMapLatest { (schoolId, username, all) -> source(schoolId, username, all) }

    /**
     * Signed out, the status is "ACTIVE" and the access profile is the default for
     * AppUserRole.PENGUNJUNG, so the permission flags derived from them have defined values before
     * anyone signs in.
     */
    private fun FinanceUiState.withUser(user: AppUserRecord?): FinanceUiState = copy(
        authLoading = false,
        isAuthenticated = user != null,
        currentUserName = user?.fullName.orEmpty(),
        currentUsername = user?.username.orEmpty(),
        currentUserPhoneNumber = user?.phoneNumber.orEmpty(),
        currentUserEmail = user?.email.orEmpty(),
        currentUserAddress = user?.address.orEmpty(),
        currentUserPhotoBase64 = user?.photoBase64.orEmpty(),
        currentUserSchoolId = user?.schoolId.orEmpty(),
        currentUserRole = user?.role,
        currentUserStatus = user?.status ?: "ACTIVE",
        currentUserAccessProfile = user?.accessProfile ?: UserAccessProfile.defaultForRole(AppUserRole.PENGUNJUNG),
        currentStudentName = user?.studentName.orEmpty()
    )

    /**
     * Resolves a string resource in the Application's current locale.
     */
    private fun text(resId: Int): String = app.getString(resId)
    /**
     * The username sent with server actions, trimmed; empty when no one is signed in.
     */
    private fun actorUsername(): String = _uiState.value.currentUsername.trim()
    /**
     * The role's enum name, or an empty string when the user has no role.
     */
    private fun actorRole(): String = _uiState.value.currentUserRole?.name.orEmpty()
    /**
     * Each setter replaces one screen's message; passing null clears it.
     */
    private fun setSyncMessage(message: String?) = _uiState.update { it.copy(syncStatusMessage = message) }
    private fun setStaffMessage(message: String?) = _uiState.update { it.copy(staffAttendanceStatusMessage = message) }
    private fun setPayrollMessage(message: String?) = _uiState.update { it.copy(payrollStatusMessage = message) }
    private fun setBusinessMessage(message: String?) = _uiState.update { it.copy(businessStatusMessage = message) }
    private fun setHomeMessage(message: String?) = _uiState.update { it.copy(homeContentStatusMessage = message) }

    /** Shows the messages a finance action returns and starts the follow-up work it asks for. */
    private fun applyActionResult(result: FinanceActionResult) {
        // The auth message of a finance action is shown in the sync message field, and the billing
        // message in its own field.
        result.authMessage?.let(::setSyncMessage)
        result.billingMessage?.let { message -> _uiState.update { it.copy(billingStatusMessage = message) } }
        // Only results that ask for it reload the report, so actions that changed nothing skip the
        // reload.
        if (result.shouldRefreshReport) refreshReport()
    }

    /**
     * Launches a new coroutine on each call. The month keys are read on the IO dispatcher, and
     * both lists are written in one update, so the report never shows transactions and month keys
     * from different loads.
     */
    private fun refreshReport() {
        viewModelScope.launch {
            val all = repository.loadAllTransactionsAcrossMonths()
            val archive = withContext(Dispatchers.IO) { repository.archiveMonthKeys() }
            _uiState.update { it.copy(reportTransactions = all, archiveMonthKeys = archive) }
        }
    }

    // --- Sign-in (the sign-in screen's callbacks) ---

    private fun runAuthAction(action: suspend () -> AuthActionResult) {
        // The loading flag is set before the coroutine starts, so the sign-in screen can block a
        // second tap at once.
        _uiState.update { it.copy(authActionLoading = true) }
        viewModelScope.launch {
            val result = action()
            // The flag is cleared and the message set in one update, whatever the result was.
            _uiState.update { it.copy(authActionLoading = false, authStatusMessage = result.message) }
        }
    }

    /**
     * Runs through runAuthAction, so the returned AuthActionResult's message becomes
     * authStatusMessage.
     */
    fun login(schoolId: String, schoolKeyId: String, username: String, password: String) = runAuthAction {
        // A school other than the active one is signed into first, so the user is looked up there.
        val school = schoolId.trim()
        // The comparison ignores case: with active school "SCH1", typing "sch1" skips the switch,
        // while a blank school id always stays on the active school.
        val switch = if (school.isNotBlank() && !school.equals(_uiState.value.schoolId, ignoreCase = true)) {
            // The key id is trimmed here, but the username and password are passed unchanged.
            repository.loginSchoolAccount(school, schoolKeyId.trim())
        } else null
        // A failed switch ends the sign-in with its message and authRepository.login is not
        // called. A switch that succeeded is kept even if the user login then fails.
        if (switch != null && !switch.success) AuthActionResult(false, switch.message) else authRepository.login(username, password).also { result ->
            // Each sign-in on this device joins the login history that the settings list.
            if (result.success) AppSettingsStore(app).recordLogin(username, Build.MODEL)
        }
    }

    /**
     * Passes every field to AuthRepository.register unchanged; the outcome reaches the screen only
     * as its message.
     */
    fun register(
        fullName: String,
        username: String,
        password: String,
        schoolId: String,
        schoolKeyId: String,
        photoBase64: String,
        phoneNumber: String,
        email: String,
        address: String
    ) = runAuthAction {
        authRepository.register(fullName, username, password, schoolId, schoolKeyId, photoBase64, phoneNumber, email, address)
    }

    /**
     * The token request and the reset are both plain pass-throughs wrapped in the shared loading
     * and message handling.
     */
    fun requestPasswordResetToken(schoolId: String, username: String, email: String) = runAuthAction {
        authRepository.requestPasswordResetToken(schoolId, username, email)
    }

    fun resetPasswordWithToken(schoolId: String, username: String, resetToken: String, newPassword: String) = runAuthAction {
        authRepository.resetPasswordWithToken(schoolId, username, resetToken, newPassword)
    }

    /**
     * Called by the sign-in screen after it has shown the message, so the message is not shown
     * again.
     */
    fun clearAuthStatusMessage() = _uiState.update { it.copy(authStatusMessage = null) }

    // --- Organisation accounts (the organisation account dialog and switcher) ---

    /** Runs an organisation account action while the sign-in actions wait, then shows its message. */
    private fun runSchoolAccountAction(progress: String?, action: suspend () -> String) {
        // Uses the same authActionLoading flag as the sign-in actions, so both screens wait. A
        // null progress text keeps the current sync message until the action's message replaces
        // it.
        _uiState.update { it.copy(authActionLoading = true, syncStatusMessage = progress ?: it.syncStatusMessage) }
        viewModelScope.launch {
            val message = action()
            _uiState.update { it.copy(authActionLoading = false, syncStatusMessage = message) }
        }
    }

    /** Sync backend fields typed in the dialog replace the route the organisation's answer saved. */
    private suspend fun saveTypedSyncBackend(mode: SchoolSyncBackendMode, gscriptApiUrl: String, gscriptSpreadsheetId: String, domainApiUrl: String, domainSpreadsheetId: String) {
        // The typed route is saved only when at least one of the four fields is filled. With all
        // four blank nothing is saved, not even the mode, so the route the organisation's answer
        // saved stays in force.
        if (listOf(gscriptApiUrl, gscriptSpreadsheetId, domainApiUrl, domainSpreadsheetId).any { it.isNotBlank() }) {
            repository.saveSyncBackendSelection(mode, gscriptApiUrl, gscriptSpreadsheetId, domainApiUrl, domainSpreadsheetId)
        }
    }

    /**
     * Signs into an organisation account, then applies the dialog's typed sync route.
     */
    fun loginSchoolAccount(
        schoolId: String,
        keyId: String,
        mode: SchoolSyncBackendMode,
        gscriptApiUrl: String,
        gscriptSpreadsheetId: String,
        domainApiUrl: String,
        domainSpreadsheetId: String
    ) = runSchoolAccountAction(text(R.string.sync_msg_logging_in_school_account)) {
        // The typed route is saved only after a successful login, so a failed login leaves the
        // earlier route unchanged.
        val result = repository.loginSchoolAccount(schoolId, keyId)
        if (result.success) saveTypedSyncBackend(mode, gscriptApiUrl, gscriptSpreadsheetId, domainApiUrl, domainSpreadsheetId)
        result.message
    }

    /** Registers the organisation, then its super user in it; the first failing step's message is shown. */
    fun registerSchoolAccount(
        schoolName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String,
        schoolId: String,
        keyId: String,
        superUserFullName: String,
        superUserUsername: String,
        superUserPassword: String,
        superUserPhoneNumber: String,
        superUserEmail: String,
        superUserAddress: String,
        organizationMode: String,
        mode: SchoolSyncBackendMode,
        gscriptApiUrl: String,
        gscriptSpreadsheetId: String,
        domainApiUrl: String,
        domainSpreadsheetId: String
    ) = runSchoolAccountAction(text(R.string.sync_msg_creating_school_account)) {
        // organizationMode comes last in the registration input and is passed again to the
        // super-user registration.
        val input = SchoolRegistrationInput(schoolName, npsn, address, phone, email, principalName, schoolId, keyId, organizationMode)
        val organization = repository.registerSchoolAccount(input)
        // A failed organisation registration stops here, before any route is saved and before the
        // super user is created.
        if (!organization.success) return@runSchoolAccountAction organization.message
        // The route is saved before the super user is registered, so it stays even when that
        // registration fails; the shown message is then the super user's.
        saveTypedSyncBackend(mode, gscriptApiUrl, gscriptSpreadsheetId, domainApiUrl, domainSpreadsheetId)
        authRepository.registerSchoolSuperUser(
            superUserFullName, superUserUsername, superUserPassword, schoolId, keyId,
            superUserPhoneNumber, superUserEmail, superUserAddress, organizationMode = organizationMode
        ).message
    }

    /**
     * Switches to an organisation account saved earlier; only the repository's message comes back.
     */
    fun selectSchoolAccount(schoolId: String, keyId: String) = runSchoolAccountAction(text(R.string.sync_msg_switching_school_account)) {
        repository.activateSavedSchoolAccount(schoolId, keyId).message
    }

    /**
     * Logout, removal and logo updates show no progress text, only the final message.
     */
    fun logoutSchoolAccount() = runSchoolAccountAction(null) { repository.logoutActiveSchoolAccount().message }

    fun deleteSchoolAccount(schoolId: String, keyId: String) = runSchoolAccountAction(null) {
        repository.removeSavedSchoolAccount(schoolId, keyId).message
    }

    fun updateSchoolAccountLogo(schoolId: String, keyId: String, logoBase64: String) = runSchoolAccountAction(null) {
        repository.updateSavedSchoolAccountLogo(schoolId, keyId, logoBase64).message
    }

    // --- Finance sync, reset and repair (top bar and settings) ---

    fun syncTransactionsNow() {
        // A second tap while a sync runs is ignored, so only one sync coroutine updates the flag
        // at a time.
        if (_uiState.value.isTransactionSyncInProgress) return
        _uiState.update { it.copy(isTransactionSyncInProgress = true, syncStatusMessage = text(R.string.sync_msg_transactions_syncing)) }
        viewModelScope.launch {
            // Any exception from the sync counts as a failure, so the flag is always cleared
            // below.
            val ok = runCatching { repository.syncTransactionsNow() }.getOrDefault(false)
            _uiState.update {
                it.copy(
                    isTransactionSyncInProgress = false,
                    syncStatusMessage = text(if (ok) R.string.sync_msg_transactions_synced else R.string.sync_msg_transactions_sync_failed)
                )
            }
            // The report is reloaded after failures too, since a sync may have changed some data
            // before it failed.
            refreshReport()
        }
    }

    /**
     * Saves a backup file of the local finance data before it is changed. Returns true when one was
     * saved, false when there was nothing to save and null when saving failed.
     */
    private suspend fun backupBeforeChange(purpose: String): Boolean? {
        // Works on the snapshot that exportBackup also encodes.
        val snapshot = repository.buildBackupSnapshot()
        // With no transactions and no bills no file is written, and false is returned so the
        // caller can show the message without a backup.
        if (snapshot.transactions.isEmpty() && snapshot.bills.isEmpty()) return false
        val result = withContext(Dispatchers.IO) {
            // The file name carries the purpose and the current epoch millis, for example
            // "backup-reset-<millis>.json", so repeated backups do not share a name.
            createAndExportBackupJson(app, FinanceBackupCodec.encode(snapshot), "backup-$purpose-${System.currentTimeMillis()}.json")
        }
        return if (result.success) true else null
    }

    /**
     * Deletes every local transaction and reloads them from the server after checking the user's
     * password, confirmation and phone number.
     */
    fun resetAllTransactions(password: String, passwordConfirmation: String, phoneNumber: String) {
        val state = _uiState.value
        // The permission flag is read from the snapshot taken at the call, and a user without it
        // gets a message and no coroutine.
        if (!state.canResetTransactions) return setSyncMessage(text(R.string.sync_msg_no_permission))
        viewModelScope.launch {
            val verified = authRepository.verifyCurrentUserForTransactionReset(password, passwordConfirmation, phoneNumber)
            // A failed check shows the repository's message, and nothing is backed up or reset.
            if (!verified.success) return@launch setSyncMessage(verified.message)
            setSyncMessage(text(R.string.sync_msg_reset_transactions_running))
            // Only a failed backup (null) stops the reset; false, meaning there was nothing to
            // back up, lets it go on.
            val backedUp = backupBeforeChange("reset")
                ?: return@launch setSyncMessage(text(R.string.sync_msg_reset_transactions_backup_failed))
            // Uses the school id from the snapshot taken when the reset was requested.
            val ok = repository.resetAllTransactionsFromServer(actorUsername(), actorRole(), state.schoolId)
            setSyncMessage(
                text(
                    when {
                        // The message depends on the outcome: a failed reset takes precedence, and
                        // a success names the backup only when a file was written.
                        !ok -> R.string.sync_msg_reset_transactions_failed
                        backedUp -> R.string.sync_msg_reset_transactions_success_with_backup
                        else -> R.string.sync_msg_reset_transactions_success
                    }
                )
            )
            // Reloads the report lists after the server data replaced the local ones.
            refreshReport()
        }
    }

    /**
     * Repairs the large transaction data for sync after making a backup of the local data.
     */
    fun repairLargeData() {
        val state = _uiState.value
        viewModelScope.launch {
            setSyncMessage(text(R.string.sync_msg_large_repair_running))
            // As in the reset, only a failed backup (null) stops the repair.
            backupBeforeChange("repair") ?: return@launch setSyncMessage(text(R.string.sync_msg_large_repair_backup_failed))
            // Covers every archived month plus the month shown in the snapshot.
            val monthKeys = withContext(Dispatchers.IO) { repository.archiveMonthKeys() } + state.activeMonthKey
            val result = repository.repairLargeTransactionsForSync(actorUsername(), actorRole(), state.schoolId, monthKeys)
            setSyncMessage(
                text(
                    when {
                        // A null result means the repair failed. Otherwise localReloadSuccess
                        // chooses between full and partial success.
                        result == null -> R.string.sync_msg_large_repair_failed
                        result.localReloadSuccess -> R.string.sync_msg_large_repair_success
                        else -> R.string.sync_msg_large_repair_success_partial
                    }
                )
            )
            refreshReport()
        }
    }

    /**
     * Runs in the caller's coroutine, not viewModelScope, so the caller controls its lifetime.
     */
    suspend fun restoreFromBackupJson(json: String) {
        // An unreadable file only shows a message and leaves the data unchanged.
        val snapshot = FinanceBackupCodec.decode(json) ?: return setSyncMessage(text(R.string.sync_msg_restore_invalid_file))
        setSyncMessage(text(R.string.sync_msg_restore_running))
        // The restore result is a plain boolean, so the message names no cause.
        val ok = repository.restoreFromBackup(snapshot)
        setSyncMessage(text(if (ok) R.string.sync_msg_restore_success else R.string.sync_msg_restore_failed))
        // The report lists are reloaded whether the restore succeeded or not.
        refreshReport()
    }

    /** Saves a backup file of the local finance data that restoreFromBackupJson can read back. */
    fun exportBackup() {
        // Unlike backupBeforeChange, the file is written even when the snapshot is empty.
        viewModelScope.launch {
            setSyncMessage(text(R.string.sync_msg_backup_running))
            val result = withContext(Dispatchers.IO) {
                createAndExportBackupJson(app, FinanceBackupCodec.encode(repository.buildBackupSnapshot()), "backup-${System.currentTimeMillis()}.json")
            }
            // On success the export result's own message is shown; otherwise a fixed failure text.
            setSyncMessage(if (result.success) result.message else text(R.string.sync_msg_backup_failed))
        }
    }

    // --- Transactions, master data and bills ---

    fun addTransaction(type: TransactionType, title: String, amount: Long, category: String, sourceDetail: String, destinationDetail: String) {
        // The state snapshot is taken inside the coroutine and passed to addTransactionResult,
        // whose FinanceActionResult decides the messages and the report reload.
        viewModelScope.launch {
            applyActionResult(addTransactionResult(_uiState.value, type, title, amount, category, sourceDetail, destinationDetail))
        }
    }

    /**
     * Takes the month key along with the id for the transaction to edit.
     */
    fun updateTransaction(
        transactionId: Long,
        monthKey: String,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String
    ) {
        viewModelScope.launch {
            // The update follows the same result handling as the add.
            applyActionResult(updateTransactionResult(_uiState.value, transactionId, monthKey, title, amount, category, sourceDetail, destinationDetail))
        }
    }

    /**
     * Deletes one transaction, identified by its id and month key.
     */
    fun deleteTransaction(transactionId: Long, monthKey: String) {
        // The delete flag is raised before the coroutine starts, so the screen can disable the
        // action at once.
        _uiState.update { it.copy(isTransactionDeleteInProgress = true) }
        viewModelScope.launch {
            val result = deleteTransactionResult(_uiState.value, transactionId, monthKey)
            // The flag is cleared before the result is applied, so the message appears with the
            // action enabled again.
            _uiState.update { it.copy(isTransactionDeleteInProgress = false) }
            applyActionResult(result)
        }
    }

    /** Runs a master-data action of the use case for a signed-in user; a user without a role has none. */
    private fun runMasterDataAction(action: suspend (AppUserRole, FinanceUiState) -> FinanceActionResult) {
        // The snapshot is taken before the launch, so the action sees the role and flags that were
        // current at the tap.
        val state = _uiState.value
        // With no role nothing runs and no message is shown.
        val role = state.currentUserRole ?: return
        viewModelScope.launch { applyActionResult(action(role, state)) }
    }

    /**
     * Every master-data call passes the input permission and both the active school id and the
     * user's own school id, leaving the checks to the use case.
     */
    fun addTemplateGroup(type: TransactionType, groupTitle: String) = runMasterDataAction { role, s ->
        financeActionUseCase.addTemplateGroup(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, type, groupTitle)
    }

    fun deleteTemplateGroup(type: TransactionType, groupTitle: String) = runMasterDataAction { role, s ->
        financeActionUseCase.deleteTemplateGroup(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, type, groupTitle)
    }

    fun addTemplateQuickItem(type: TransactionType, groupTitle: String, itemTitle: String) = runMasterDataAction { role, s ->
        financeActionUseCase.addTemplateQuickItem(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, type, groupTitle, itemTitle)
    }

    fun deleteTemplateQuickItem(type: TransactionType, groupTitle: String, itemTitle: String) = runMasterDataAction { role, s ->
        financeActionUseCase.deleteTemplateQuickItem(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, type, groupTitle, itemTitle)
    }

    fun addCashAccount(cashName: String) = runMasterDataAction { role, s ->
        financeActionUseCase.addCashAccount(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, cashName)
    }

    fun deleteCashAccount(cashName: String) = runMasterDataAction { role, s ->
        financeActionUseCase.deleteCashAccount(role, s.canInputTransactions, s.schoolId, s.currentUserSchoolId, cashName)
    }

    /**
     * Saves the chosen chip model; the screen gets the new model back through the chip model
     * collector.
     */
    fun applyTransactionChipModel(model: TransactionChipModel) {
        viewModelScope.launch { repository.applyTransactionChipModel(model) }
    }

    /**
     * Unlike runMasterDataAction, a null role is passed on to the use case rather than stopping
     * here.
     */
    fun addBill(studentName: String, billTitle: String, finalAmount: Long) {
        val s = _uiState.value
        viewModelScope.launch {
            applyActionResult(financeActionUseCase.addBill(s.currentUserRole, s.canManageBills, studentName, billTitle, finalAmount))
        }
    }

    /**
     * Passes the billing scope and the user's student name, so the use case can limit payment to
     * the student the user is bound to.
     */
    fun payBill(billId: Long) {
        val s = _uiState.value
        viewModelScope.launch {
            applyActionResult(
                financeActionUseCase.payBill(
                    s.currentUserRole, s.canPayBills, s.isBillingScopedToStudent, billId,
                    s.currentUserName, s.currentUsername, s.currentUserSchoolId, s.schoolId, s.currentStudentName
                )
            )
        }
    }

    /**
     * Clears the billing message after the screen has shown it.
     */
    fun clearBillingStatusMessage() = _uiState.update { it.copy(billingStatusMessage = null) }

    // --- Business (shop) ---

    fun upsertBusinessCustomer(customerId: String, customerName: String, phone: String, address: String) {
        // The lists are refreshed only after a successful write. A failing list call in that
        // refresh then replaces the upsert's message.
        viewModelScope.launch {
            val result = repository.upsertBusinessCustomer(_uiState.value.schoolId, actorUsername(), actorRole(), customerId, customerName, phone, address)
            setBusinessMessage(result.message)
            if (result.success) refreshBusinessData()
        }
    }

    /**
     * Price and stock are passed unchanged as whole numbers.
     */
    fun upsertBusinessProduct(productId: String, productName: String, unit: String, price: Long, stock: Long) {
        viewModelScope.launch {
            val result = repository.upsertBusinessProduct(_uiState.value.schoolId, actorUsername(), actorRole(), productId, productName, unit, price, stock)
            setBusinessMessage(result.message)
            if (result.success) refreshBusinessData()
        }
    }

    /**
     * Records a sale of one product line for one customer.
     */
    fun createBusinessSale(customerId: String, productId: String, quantity: Long, totalAmount: Long) {
        viewModelScope.launch {
            // Integer division drops the remainder: a total of 10000 for quantity 3 gives a unit
            // price of 3333. A quantity of zero or less keeps the whole total as the unit price
            // and avoids division by zero.
            val unitPrice = if (quantity > 0) totalAmount / quantity else totalAmount
            // A sale made here always has exactly one item.
            val items = listOf(BusinessSaleItemInput(productId, quantity, unitPrice))
            val result = repository.createBusinessSale(_uiState.value.schoolId, actorUsername(), actorRole(), customerId, items)
            setBusinessMessage(result.message)
            if (result.success) refreshBusinessData()
        }
    }

    /**
     * Reads the school id once, so all three lists come from the same school even if it changes
     * during the calls.
     */
    fun refreshBusinessData() {
        val schoolId = _uiState.value.schoolId
        viewModelScope.launch {
            val customers = repository.listBusinessCustomers(schoolId)
            val products = repository.listBusinessProducts(schoolId)
            val sales = repository.listBusinessSales(schoolId)
            _uiState.update {
                // A list whose call returned no payload keeps its old value. The message is that
                // of the first failing call among customers, products and sales; if none failed,
                // the existing message stays.
                it.copy(
                    businessCustomers = customers.payload ?: it.businessCustomers,
                    businessProducts = products.payload ?: it.businessProducts,
                    businessSales = sales.payload ?: it.businessSales,
                    businessStatusMessage = listOf(customers, products, sales).firstOrNull { r -> !r.success }?.message ?: it.businessStatusMessage
                )
            }
        }
    }

    // --- Payroll ---

    internal suspend fun payResultAction(runId: String, actorUsername: String, actorRole: String): PayrollActionResult =
        repository.payPayrollRun(runId, actorUsername, actorRole)

    /** The JSON of one payload field of a payroll answer, or [fallback] when it is missing. */
    private fun PayrollActionResult.json(key: String?, fallback: String): String {
        // With a null key the whole payload is wrapped, and a missing key returns the fallback.
        // JSONObject.wrap turns collections and maps into JSON arrays and objects, and a value it
        // cannot wrap also gives the fallback. For example, a payload without "runs" gives "[]".
        val value = if (key == null) payload else payload[key] ?: return fallback
        return JSONObject.wrap(value)?.toString() ?: fallback
    }

    /**
     * A public entry point that launches the suspend loader, which other actions can await
     * directly.
     */
    fun listPayrollRuns() {
        viewModelScope.launch { loadPayrollRuns() }
    }

    /**
     * An empty string is passed as the first argument of listPayrollRuns.
     */
    private suspend fun loadPayrollRuns() {
        val result = repository.listPayrollRuns("", actorUsername(), actorRole())
        // On success only the runs JSON changes and the payroll message is kept; on failure the
        // list is kept and the message is set.
        if (result.success) _uiState.update { it.copy(payrollRunsJson = result.json("runs", "[]")) } else setPayrollMessage(result.message)
    }

    fun getPayrollRunDetail(payrollRunId: String) {
        viewModelScope.launch {
            // The detail is the whole payload as one JSON object text.
            val result = repository.getPayrollRunDetail(payrollRunId, actorUsername(), actorRole())
            if (result.success) _uiState.update { it.copy(payrollRunDetailJson = result.json(null, "{}")) } else setPayrollMessage(result.message)
        }
    }

    fun loadPayrollMasterComponents() {
        viewModelScope.launch {
            // Staff profiles and component masters come from one answer and are stored together,
            // so the two never come from different loads.
            val result = repository.getPayrollMaster(actorUsername(), actorRole())
            if (!result.success) return@launch setPayrollMessage(result.message)
            _uiState.update {
                it.copy(
                    payrollMasterStaffProfilesJson = result.json("staffProfiles", "[]"),
                    payrollMasterComponentsJson = result.json("componentMasters", "[]")
                )
            }
        }
    }

    fun listMyPayrollSlips() {
        viewModelScope.launch {
            // The actor's username is passed twice along with the role.
            val result = repository.listMyPayrollSlips(actorUsername(), actorUsername(), actorRole())
            if (result.success) _uiState.update { it.copy(payrollMySlipsJson = result.json("slips", "[]")) } else setPayrollMessage(result.message)
        }
    }

    fun payPayrollRun(payrollRunId: String) {
        viewModelScope.launch {
            // An exception becomes a failed result carrying the exception's message, so the
            // message field is always updated.
            val result = runCatching { payResult(payrollRunId, actorUsername(), actorRole()) }
                .getOrElse { PayrollActionResult(false, it.message.orEmpty()) }
            setPayrollMessage(result.message)
            // The runs list is reloaded in its own coroutine, so the payment message is shown
            // first.
            if (result.success) listPayrollRuns()
        }
    }

    fun reversePayrollPayment(payrollRunId: String, reason: String) {
        viewModelScope.launch {
            // The reason text is passed unchanged; the list is reloaded only after a successful
            // reversal.
            val result = repository.reversePayrollPayment(payrollRunId, reason, actorUsername(), actorRole())
            setPayrollMessage(result.message)
            if (result.success) listPayrollRuns()
        }
    }

    /**
     * Saves the master data, makes the period's draft run unless it has one (the other members'
     * items stay), then writes the user's components into it. The first failing step's message is
     * shown, after the runs of a successful save are listed.
     */
    fun createPayrollSlipAndSync(periodKey: String, username: String, componentsJson: String, staffProfilesJson: String, componentMastersJson: String) {
        // The period key is trimmed here, while the JSON texts are passed unchanged.
        val item = PendingPayrollSyncItem(periodKey.trim(), staffProfilesJson, componentMastersJson)
        viewModelScope.launch {
            val actor = actorUsername()
            val role = actorRole()
            // The steps run in order and each failure returns that step's result; an exception
            // anywhere becomes a failed result with its message.
            val result = runCatching {
                val master = savePayrollMasterResult(item, actor, role)
                if (!master.success) return@runCatching master
                val run = generatePayrollResult(item, actor, role)
                if (!run.success) return@runCatching run
                // An absent run id becomes an empty string, which is passed on to the item update.
                val runId = run.payload["payrollRunId"]?.toString().orEmpty()
                // The components are wrapped as {"components": [...]}. Blank or invalid text
                // becomes an empty array, so the item still gets a valid body.
                val itemPayload = JSONObject().put("components", JSONArray(normalizeJsonArrayString(componentsJson))).toString()
                // The item is written for the trimmed username given by the caller, not for the
                // actor.
                updateResult(runId, username.trim(), itemPayload, actor, role)
            }.getOrElse { PayrollActionResult(false, it.message.orEmpty()) }
            // loadPayrollRuns is awaited first, so the chain's message below replaces any message
            // it set.
            if (result.success) loadPayrollRuns()
            setPayrollMessage(result.message)
        }
    }

    /**
     * The period's draft run (made from the master data when no slip made it) is submitted and
     * approved, so that it can be paid. The first failing step's message is shown.
     */
    fun createPayrollDraft(periodKey: String) {
        viewModelScope.launch {
            val actor = actorUsername()
            val role = actorRole()
            val result = runCatching {
                // The pending item has empty profile and component texts, so generation uses the
                // master data already on the server.
                val run = generatePayrollResult(PendingPayrollSyncItem(periodKey.trim(), "", ""), actor, role)
                if (!run.success) return@runCatching run
                val runId = run.payload["payrollRunId"]?.toString().orEmpty()
                val submitted = submitPayrollResult(runId, actor, role)
                // Approval runs only after a successful submission; the approval result's message
                // is the one shown.
                if (!submitted.success) submitted else approvePayrollResult(runId, actor, role)
            }.getOrElse { PayrollActionResult(false, it.message.orEmpty()) }
            setPayrollMessage(result.message)
            if (result.success) listPayrollRuns()
        }
    }

    // --- Staff and prayer attendance ---

    fun submitStaffAttendance(
        teacherName: String,
        teacherUsername: String,
        teacherRole: String,
        status: TeacherAttendanceStatus,
        attendanceType: TeacherAttendanceType,
        activityNote: String,
        photoBase64: String,
        latitude: Double,
        longitude: Double,
        locationLabel: String,
        timeMillis: Long
    ) {
        // The snapshot supplies the school id and the defaults for blank teacher fields.
        val s = _uiState.value
        // The submitting flag and the progress text are set before the launch, so the form reacts
        // on the tap.
        _uiState.update { it.copy(isStaffAttendanceSubmitting = true, staffAttendanceStatusMessage = text(R.string.staff_attendance_submitting)) }
        viewModelScope.launch {
            // Blank name, username and role fall back to the signed-in user's, so self-attendance
            // can be sent with empty fields.
            val result = submitStaffAttendanceResult(
                teacherName.ifBlank { s.currentUserName }, teacherUsername.ifBlank { s.currentUsername },
                teacherRole.ifBlank { s.currentUserRole?.name.orEmpty() }, s.schoolId, status, attendanceType,
                activityNote, latitude, longitude, locationLabel, photoBase64, timeMillis
            )
            // A blank result message is replaced by the generic failure text, so the user always
            // sees an outcome.
            _uiState.update {
                it.copy(
                    isStaffAttendanceSubmitting = false,
                    staffAttendanceStatusMessage = result.message.ifBlank { text(R.string.staff_attendance_submit_failed) }
                )
            }
        }
    }

    /**
     * Always records the prayer for the signed-in user from the snapshot; there is no field for
     * another person.
     */
    fun submitPrayerAttendance(prayer: PrayerAttendancePrayer, status: PrayerAttendanceStatus, note: String) {
        val s = _uiState.value
        viewModelScope.launch {
            // The role is sent as its enum name, or empty when the user has none.
            val ok = repository.submitPrayerAttendance(s.currentUserName, s.currentUsername, s.currentUserRole?.name.orEmpty(), s.schoolId, prayer, status, note)
            // The outcome is shown in the staff attendance message field, with the same failure
            // text as staff attendance.
            setStaffMessage(text(if (ok) R.string.prayer_attendance_saved else R.string.staff_attendance_submit_failed))
        }
    }

    /**
     * Deletes one staff attendance record by its id.
     */
    fun deleteStaffAttendance(attendanceId: String) {
        // The right is checked before anything is launched; without it only the message is set.
        if (!_uiState.value.canDeleteStaffAttendance) return setStaffMessage(text(R.string.staff_attendance_delete_superuser_only))
        viewModelScope.launch {
            val deleted = deleteStaffAttendanceDeleted(attendanceId)
            setStaffMessage(text(if (deleted) R.string.staff_attendance_delete_success else R.string.staff_attendance_delete_failed))
        }
    }

    /**
     * Pushes pending attendance first and then reloads from the server with the snapshot's scope.
     */
    fun refreshStaffAttendanceNow() {
        val s = _uiState.value
        viewModelScope.launch {
            // The results of both pending syncs are ignored, so the refresh below runs even when
            // pushing failed.
            repository.syncPendingTeacherAttendance()
            repository.syncPendingPrayerAttendance()
            // Because of &&, the prayer refresh runs only when the teacher refresh returned true.
            val ok = repository.refreshTeacherAttendanceFromServer(s.schoolId, s.currentUsername, s.canViewAllStaffAttendance) &&
                repository.refreshPrayerAttendanceFromServer(s.schoolId, s.currentUsername)
            // The last-sync time is recorded only when both refreshes succeed.
            if (ok) _uiState.update { it.copy(staffLastSyncAtMs = System.currentTimeMillis()) }
            else setStaffMessage("Presensi gagal dimuat dari server.")
        }
    }

    /**
     * Clears the staff attendance message after the screen has shown it.
     */
    fun clearStaffAttendanceStatusMessage() = setStaffMessage(null)

    /**
     * Stores the check-in and check-out times for the given username, trimmed.
     */
    fun saveAttendanceSettings(username: String, checkIn: String, checkOut: String) {
        viewModelScope.launch {
            // The saved confirmation is shown after the save returns, without checking a result.
            attendanceSettingsStore.saveUserSettings(username, AttendanceUserSettings(checkIn.trim(), checkOut.trim()))
            setStaffMessage(text(R.string.attendance_admin_settings_saved))
        }
    }

    /**
     * Logs a manual reminder as sent for the given username today.
     */
    fun markReminderSent(username: String) {
        val s = _uiState.value
        // The username is matched ignoring case against the school's users in the snapshot.
        val user = s.schoolUsers.firstOrNull { it.username.equals(username, ignoreCase = true) }
        // The name falls back to the username when the user is not found or has a blank name; the
        // role is then empty.
        val fullName = user?.fullName?.ifBlank { username } ?: username
        viewModelScope.launch {
            // The log is written with today's date key, the current time, the source "MANUAL" and
            // the status "SENT".
            repository.insertStaffReminderLog(
                s.schoolId, LocalDate.now().toString(), username, fullName, user?.role?.name.orEmpty(),
                "MANUAL", "SENT", System.currentTimeMillis(), "Pengingat absensi untuk $fullName (@$username)"
            )
        }
    }

    /** The CSV of the users who have not filled in attendance on [dateKey], one user a line. */
    fun exportUsersNotYetAttendanceCsv(dateKey: String, users: List<AppUserRecord>): String = buildString {
        // The header line comes from a string resource, so its column titles follow the app's
        // language.
        appendLine(text(R.string.staff_absent_csv_header))
        // Each row holds name (or username when the name is blank), username and a note with the
        // date key, and each value passes through CsvValueQuoter before the comma join.
        users.forEach { user ->
            appendLine(listOf(user.fullName.ifBlank { user.username }, user.username, "Belum presensi $dateKey").joinToString(",") { CsvValueQuoter(it) })
        }
    }

    // --- Home content and staff schedules ---

    fun saveHomeContent(schoolProfile: String, announcement: String, article: String, socialWebUrl: String) {
        // Only users with the home-content right may save; the others get a message and no
        // coroutine.
        if (!_uiState.value.canManageHomeContent) return setHomeMessage(text(R.string.home_content_msg_admin_only))
        val schoolId = _uiState.value.schoolId
        viewModelScope.launch {
            // Reads the stored content once and copies it, so the schedule JSON fields are kept
            // while the four text fields are replaced.
            val current = homeContentStore.observeHomeContent(schoolId).first()
            homeContentStore.saveHomeContent(schoolId, current.copy(schoolProfile = schoolProfile, announcement = announcement, article = article, socialWebUrl = socialWebUrl))
            setHomeMessage(text(R.string.home_content_msg_saved))
        }
    }

    fun clearHomeContentStatusMessage() = setHomeMessage(null)

    /** Stores both schedule lists for the active school and sends them to the server. */
    private suspend fun saveStaffSchedules(holidays: List<StaffHolidaySchedule>, breaks: List<StaffBreakSchedule>, message: String) {
        // The school id is read when the save runs, not when the edit was made.
        val schoolId = _uiState.value.schoolId
        // Both lists are sorted with the comparators built by the updateHomeStaff helpers before
        // encoding, so the stored order does not depend on the order of edits.
        val holidaysJson = encodeHolidaySchedules(holidays.sortedWith(updateHomeStaffHolidayScheduleThenBy(updateHomeStaffHolidayScheduleCompareBy())))
        val breaksJson = encodeBreakSchedules(breaks.sortedWith(updateHomeStaffBreakScheduleThenBy(updateHomeStaffBreakScheduleCompareBy())))
        // Read-modify-write of the stored content keeps the four home text fields unchanged.
        val current = homeContentStore.observeHomeContent(schoolId).first()
        // The local save comes first, so a failed server call still leaves the schedules on the
        // device.
        homeContentStore.saveHomeContent(schoolId, current.copy(staffHolidaySchedulesJson = holidaysJson, staffBreakSchedulesJson = breaksJson))
        val sent = repository.saveStaffSchedulesToServer(schoolId, actorUsername(), actorRole(), holidaysJson, breaksJson)
        // When the server call fails, a fixed suffix is appended to the success message and the
        // local save is kept.
        setHomeMessage(if (sent) message else "$message Belum terkirim ke server.")
    }

    /**
     * Runs the edit on the lists decoded into the state and then saves the result in a coroutine.
     * Both lists are saved even when only one of them changed.
     */
    private fun editSchedules(message: String, edit: (List<StaffHolidaySchedule>, List<StaffBreakSchedule>) -> Pair<List<StaffHolidaySchedule>, List<StaffBreakSchedule>>) {
        val s = _uiState.value
        val (holidays, breaks) = edit(s.homeStaffHolidaySchedules, s.homeStaffBreakSchedules)
        viewModelScope.launch { saveStaffSchedules(holidays, breaks, message) }
    }

    /**
     * Adds one staff holiday after checking the required fields.
     */
    fun addHomeStaffHolidaySchedule(staffName: String, username: String, holidayDate: String, periodType: String, note: String) {
        // The date and the staff name are required; the username, period type and note may be
        // blank.
        if (holidayDate.isBlank() || staffName.isBlank()) return setHomeMessage(text(R.string.home_holiday_validation_required))
        // A new random UUID becomes the id that later updates and deletes match on, and
        // createdAtMs is the creation time.
        val item = StaffHolidaySchedule(UUID.randomUUID().toString(), staffName.trim(), username.trim(), holidayDate.trim(), periodType.trim(), note.trim(), System.currentTimeMillis())
        editSchedules(text(R.string.home_holiday_add_success)) { holidays, breaks -> (holidays + item) to breaks }
    }

    /**
     * Edits the holiday that has the given id.
     */
    fun updateHomeStaffHolidaySchedule(scheduleId: String, staffName: String, username: String, holidayDate: String, periodType: String, note: String) {
        // The same required fields are checked as when adding.
        if (holidayDate.isBlank() || staffName.isBlank()) return setHomeMessage(text(R.string.home_holiday_validation_required))
        editSchedules(text(R.string.home_holiday_update_success)) { holidays, breaks ->
            holidays.map {
                // Only the matching id changes, and its id and createdAtMs are kept. An unknown id
                // leaves the list as it was, yet it is still saved and the success message shown.
                if (it.id != scheduleId) it
                else it.copy(staffName = staffName.trim(), username = username.trim(), holidayDate = holidayDate.trim(), periodType = periodType.trim(), note = note.trim())
            } to breaks
        }
    }

    /**
     * Removes every holiday with the given id and saves both lists.
     */
    fun deleteHomeStaffHolidaySchedule(scheduleId: String) =
        editSchedules(text(R.string.home_holiday_delete_success)) { holidays, breaks -> holidays.filterNot { it.id == scheduleId } to breaks }

    /**
     * Break schedules are not checked for blank fields, so empty times can be stored.
     */
    fun addHomeStaffBreakSchedule(staffName: String, username: String, breakStart: String, breakEnd: String, note: String) {
        val item = StaffBreakSchedule(UUID.randomUUID().toString(), staffName.trim(), username.trim(), breakStart.trim(), breakEnd.trim(), note.trim(), System.currentTimeMillis())
        editSchedules("Jadwal istirahat ditambahkan.") { holidays, breaks -> holidays to (breaks + item) }
    }

    /**
     * Edits the break that has the given id.
     */
    fun updateHomeStaffBreakSchedule(scheduleId: String, staffName: String, username: String, breakStart: String, breakEnd: String, note: String) {
        editSchedules("Jadwal istirahat diperbarui.") { holidays, breaks ->
            holidays to breaks.map {
                // As with holidays, only the matching id changes, and id and createdAtMs are kept.
                if (it.id != scheduleId) it
                else it.copy(staffName = staffName.trim(), username = username.trim(), breakStartTime = breakStart.trim(), breakEndTime = breakEnd.trim(), note = note.trim())
            }
        }
    }

    /**
     * Removes every break with the given id and saves both lists.
     */
    fun deleteHomeStaffBreakSchedule(scheduleId: String) =
        editSchedules("Jadwal istirahat dihapus.") { holidays, breaks -> holidays to breaks.filterNot { it.id == scheduleId } }

    // The stored JSON uses the property names, as StaffBreakNotificationWorker reads them.
    private fun encodeHolidaySchedules(items: List<StaffHolidaySchedule>): String = JSONArray(items.map {
        // Each holiday becomes an object with the same seven keys that decodeHolidaySchedules
        // reads.
        JSONObject().put("id", it.id).put("staffName", it.staffName).put("username", it.username)
            .put("holidayDate", it.holidayDate).put("periodType", it.periodType).put("note", it.note).put("createdAtMs", it.createdAtMs)
    }).toString()

    /**
     * The break objects use breakStartTime and breakEndTime, matching decodeBreakSchedules.
     */
    private fun encodeBreakSchedules(items: List<StaffBreakSchedule>): String = JSONArray(items.map {
        JSONObject().put("id", it.id).put("staffName", it.staffName).put("username", it.username)
            .put("breakStartTime", it.breakStartTime).put("breakEndTime", it.breakEndTime).put("note", it.note).put("createdAtMs", it.createdAtMs)
    }).toString()

    /**
     * Any parse failure gives an empty list rather than an exception.
     */
    private fun jsonObjects(raw: String): List<JSONObject> = runCatching {
        // Blank text is read as an empty array, and optJSONObject skips elements that are not
        // objects.
        val array = JSONArray(raw.ifBlank { "[]" })
        (0 until array.length()).mapNotNull { array.optJSONObject(it) }
    }.getOrDefault(emptyList())

    /**
     * Missing text keys decode as empty strings and a missing createdAtMs as 0, so a partial entry
     * still makes a schedule.
     */
    private fun decodeHolidaySchedules(raw: String): List<StaffHolidaySchedule> = jsonObjects(raw).map {
        StaffHolidaySchedule(
            it.optString("id"), it.optString("staffName"), it.optString("username"), it.optString("holidayDate"),
            it.optString("periodType"), it.optString("note"), it.optLong("createdAtMs")
        )
    }

    /**
     * Decodes breaks the same way as holidays, with the same defaults for missing keys.
     */
    private fun decodeBreakSchedules(raw: String): List<StaffBreakSchedule> = jsonObjects(raw).map {
        StaffBreakSchedule(
            it.optString("id"), it.optString("staffName"), it.optString("username"), it.optString("breakStartTime"),
            it.optString("breakEndTime"), it.optString("note"), it.optLong("createdAtMs")
        )
    }
}

/** A JSON array text as given, or "[]" when it is blank or not an array. */
internal fun normalizeJsonArrayString(raw: String): String =
    runCatching { JSONArray(raw.ifBlank { "[]" }).toString() }.getOrDefault("[]")
