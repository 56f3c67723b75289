/*
 * Gathers every data source the app uses behind one object and routes UI-facing calls to the right
 * one. Most methods pass their arguments unchanged to a sub-repository for transactions, bills,
 * attendance, payroll, accounts or backup, or straight to the sheet sync client for business
 * customers, products and sales. The same store and client instances are handed to several
 * sub-repositories, so writes made through one are seen by the others. syncPendingTransactions
 * fixes the order of a pull, push and pull cycle across transactions and bills, then refreshes
 * master data. applyTransactionChipModel writes a chip model and the groups and accounts derived
 * from it before optionally pushing master data, and the staff schedule methods convert between
 * JSON strings and maps for payroll action calls.
 */
package com.quarario.app.data

import android.content.Context
import androidx.room.Room
import com.quarario.app.util.AppLogger
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * All collaborators are created eagerly in property initializers when the repository is
 * constructed, in declaration order. Every public method is a thin entry point, and most hold no
 * logic of their own beyond argument forwarding.
 */
class FinanceRepository(context: Context) {
    /**
     * Only the application context is kept, so the stores, databases and clients built below never
     * hold a reference to a shorter-lived Activity or Service context.
     */
    private val appContext = context.applicationContext
    private val databaseManager = MonthlyDatabaseManager(appContext)
    /**
     * Bills live in their own Room database. With destructive fallback, a schema version change
     * that has no registered migration makes Room drop and recreate the tables, so any local bill
     * rows not yet on the server would be lost.
     */
    private val billingDatabase = Room.databaseBuilder(
        appContext,
        BillingDatabase::class.java,
        "billing.db"
    ).fallbackToDestructiveMigration().build()
    /**
     * Migrations cover each step from version 1 through 6, so an existing file at any of those
     * versions is upgraded in place. Destructive fallback only applies when Room finds no
     * registered chain from the file's version to the current one.
     */
    private val teacherAttendanceDatabase = Room.databaseBuilder(
        appContext,
        TeacherAttendanceDatabase::class.java,
        "teacher_attendance.db"
    )
        .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_1_2)
        .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_2_3)
        .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_3_4)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_4_5)
            .addMigrations(TeacherAttendanceDatabaseMigrations.MIGRATION_5_6)
            .fallbackToDestructiveMigration()
            .build()
        /**
         * Sync cursor state is passed only to the transaction repository.
         */
        private val syncCursorStore = SyncCursorStore(appContext)
        private val syncSettingsStore = SyncSettingsStore(appContext)
        /**
         * Remote sync state is shared by the transaction, bill, account and backup repositories,
         * so all of them read and update one common record of sync progress.
         */
        private val remoteSyncStateStore = RemoteSyncStateStore(appContext)
        /**
         * The same account store instance backs both the account repository and the payroll
         * repository.
         */
        private val organizationAccountStore = SchoolAccountStore(appContext)
    /**
     * Template groups and cash accounts are shared by the transaction, account and backup
     * repositories, and applyTransactionChipModel also writes them directly.
     */
    private val templateGroupStore = TemplateGroupStore(appContext)
    private val cashAccountStore = CashAccountStore(appContext)
    private val transactionChipModelStore = TransactionChipModelStore(appContext)
        /**
         * Turns a chip model into income groups, expense groups and cash accounts. It is used only
         * in applyTransactionChipModel.
         */
        private val transactionChipCatalogLoader = TransactionChipCatalogLoader(appContext)
        /**
         * One sheet client is shared by the transaction, bill, account and payroll repositories.
         * The business and staff schedule methods below also call it directly.
         */
        private val gSheetSyncClient = GSheetSyncClient(appContext)
        private val teacherAttendanceSyncClient = TeacherAttendanceSyncClient(appContext)
        private val organizationDirectoryClient = SchoolDirectoryClient(appContext)
        /**
         * This must be declared before billRepo, organizationAccountRepo and backupRepo because
         * they receive it in their own initializers, and Kotlin initializes properties top to
         * bottom.
         */
        private val transactionRepo = TransactionRepository(
            appContext,
            databaseManager,
            gSheetSyncClient,
            remoteSyncStateStore,
            syncCursorStore,
            templateGroupStore,
            cashAccountStore
        )
        /**
         * The bill repository receives the transaction repository as well as the bill DAO, so bill
         * operations can reach transaction data through it.
         */
        private val billRepo = BillRepository(
            appContext,
            billingDatabase.billDao(),
            gSheetSyncClient,
            remoteSyncStateStore,
            transactionRepo
        )
        /**
         * Attendance uses three DAOs from one database plus its own sync client. It shares no
         * store with the finance side.
         */
        private val attendanceRepo = AttendanceRepository(
            appContext,
            teacherAttendanceDatabase.teacherAttendanceDao(),
            teacherAttendanceDatabase.prayerAttendanceDao(),
            teacherAttendanceDatabase.staffReminderLogDao(),
            teacherAttendanceSyncClient
        )
        /**
         * The account repository takes the widest set of collaborators, including the chip model
         * store and transaction repository, because master data sync reads and writes them.
         */
        private val organizationAccountRepo = SchoolAccountRepository(
            appContext,
            organizationAccountStore,
            syncSettingsStore,
            organizationDirectoryClient,
            gSheetSyncClient,
            templateGroupStore,
            cashAccountStore,
            transactionChipModelStore,
            transactionRepo,
            remoteSyncStateStore
        )
        /**
         * Backup reads and writes the monthly database manager and bill DAO directly, alongside
         * the shared stores and the transaction repository.
         */
        private val backupRepo = BackupRepository(
            databaseManager,
            billingDatabase.billDao(),
            templateGroupStore,
            cashAccountStore,
            remoteSyncStateStore,
            transactionRepo
        )
        private val payrollRepo = PayrollRepository(
            appContext,
            gSheetSyncClient,
            organizationAccountStore
        )
        companion object {
        // Log tag used by the sync cycle messages in syncPendingTransactions.
        private const val TAG = "FinanceRepository"
    }

    /**
     * A getter rather than a stored value, so each read returns whatever flow the transaction
     * repository currently exposes.
     */
    val activeMonthKey: StateFlow<String>
        get() = transactionRepo.activeMonthKey

    val activeTransactions: Flow<List<TransactionRecord>>
        get() = transactionRepo.activeTransactions

    /**
     * All ten values go through positionally. Because most are Strings, swapping two of the
     * inputBy* audit fields here or in the callee still compiles, so keep the order identical on
     * both sides.
     */
    suspend fun addTransaction(
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        type: TransactionType,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        return transactionRepo.addTransaction(
            title,
            amount,
            category,
            sourceDetail,
            destinationDetail,
            type,
            inputByName,
            inputByUsername,
            inputByRole,
            inputBySchoolId
        )
    }

    /**
     * A record is addressed by both transactionId and monthKey. The edited fields and audit fields
     * are forwarded positionally in the same order as addTransaction, minus type.
     */
    suspend fun updateTransaction(
        transactionId: Long,
        monthKey: String,
        title: String,
        amount: Long,
        category: String,
        sourceDetail: String,
        destinationDetail: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        return transactionRepo.updateTransaction(
            transactionId,
            monthKey,
            title,
            amount,
            category,
            sourceDetail,
            destinationDetail,
            inputByName,
            inputByUsername,
            inputByRole,
            inputBySchoolId
        )
    }

    /**
     * Deletion needs the same id and monthKey pair as update, plus the audit fields identifying
     * who asked.
     */
    suspend fun deleteTransaction(
        transactionId: Long,
        monthKey: String,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): Boolean {
        return transactionRepo.deleteTransaction(
            transactionId,
            monthKey,
            inputByName,
            inputByUsername,
            inputByRole,
            inputBySchoolId
        )
    }

    fun refreshActiveMonthIfNeeded() {
        transactionRepo.refreshActiveMonthIfNeeded()
    }

    fun archiveMonthKeys(): List<String> {
        return transactionRepo.archiveMonthKeys()
    }

    suspend fun loadAllTransactionsAcrossMonths(): List<TransactionRecord> {
        return transactionRepo.loadAllTransactionsAcrossMonths()
    }

    /**
     * Despite the name, this runs the whole pending cycle, including bill sync and master data
     * refresh, not only transactions.
     */
    suspend fun syncTransactionsNow(): Boolean {
        return syncPendingTransactions()
    }

    /**
     * Transactions are resynced from the start first, and bills are pulled only if that succeeded.
     * Unlike syncPendingTransactions, nothing local is pushed here and master data is not touched.
     */
    suspend fun syncAllRemoteTransactionsFromBeginning(): Boolean {
        val txOk = transactionRepo.syncAllRemoteTransactionsFromBeginning()
        if (!txOk) return false
        return billRepo.pullRemoteBills()
    }

    /**
     * Every step short-circuits on false, so a later step never runs after an earlier failure.
     * Remote transactions and bills are pulled first, then each month's transactions are pushed,
     * then bills are pushed, then both are pulled again. Master data sync runs last, and its
     * result does not affect the return value.
     */
    suspend fun syncPendingTransactions(): Boolean {
        // The start time is used only for the duration in the success log.
        val startedAt = System.currentTimeMillis()
        if (!transactionRepo.pullRemoteTransactions()) return false
        if (!billRepo.pullRemoteBills()) return false
        // sorted() on strings is lexicographic, so months are pushed in the text order of their
        // keys, for example "b" before "c", regardless of how those keys were collected.
        val monthKeys = transactionRepo.knownMonthKeys().sorted()
        for (monthKey in monthKeys) {
            val ok = transactionRepo.syncMonthTransactions(monthKey)
            // The loop stops at the first failing month. Months already pushed in this call stay
            // pushed, later months wait for the next run, and bills are not pushed either.
            if (!ok) {
                AppLogger.w(TAG, "syncPendingTransactions: failed month=$monthKey")
                return false
            }
        }
        if (!billRepo.syncBills()) return false
        // The second pull after pushing brings in remote changes made while this cycle was
        // running.
        if (!transactionRepo.pullRemoteTransactions()) return false
        if (!billRepo.pullRemoteBills()) return false
        // The Boolean result is discarded, so a master data failure still lets the method log
        // success and return true.
        organizationAccountRepo.syncMasterDataFromServerOrSeedLocal()
        AppLogger.i(TAG, "syncPendingTransactions ok durationMs=${System.currentTimeMillis() - startedAt}")
        return true
    }

    suspend fun resetAllTransactionsFromServer(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String
    ): Boolean {
        return transactionRepo.resetAllTransactionsFromServer(
            requestedByUsername,
            requestedByRole,
            requestedBySchoolId
        )
    }

    /**
     * Returns null or a repair result straight from the transaction repository. Only the listed
     * month keys are passed for repair.
     */
    suspend fun repairLargeTransactionsForSync(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String,
        monthKeys: List<String>
    ): LargeDataRepairResult? {
        return transactionRepo.repairLargeTransactionsForSync(
            requestedByUsername,
            requestedByRole,
            requestedBySchoolId,
            monthKeys
        )
    }

    /**
     * The flow comes from the bill repository unchanged. Emissions follow whatever that repository
     * observes.
     */
    fun observeBills(): Flow<List<BillRecord>> = billRepo.observeBills()

    suspend fun addBill(studentName: String, billTitle: String, amount: Long): BillActionResult {
        return billRepo.addBill(studentName, billTitle, amount)
    }

    /**
     * This overload has no payer name. A call with six arguments whose second is a String or null
     * resolves to the other overload below instead.
     */
    suspend fun payBill(billId: Long, inputByName: String, inputByUsername: String, inputByRole: String, inputBySchoolId: String): BillActionResult {
        return billRepo.payBill(billId, inputByName, inputByUsername, inputByRole, inputBySchoolId)
    }

    suspend fun payBill(
        billId: Long,
        payerStudentName: String?,
        inputByName: String,
        inputByUsername: String,
        inputByRole: String,
        inputBySchoolId: String
    ): BillActionResult {
        return billRepo.payBill(billId, payerStudentName, inputByName, inputByUsername, inputByRole, inputBySchoolId)
    }

    /**
     * Business customer, product and sale calls bypass every local database and go straight to the
     * sheet client. Each result wrapper is returned exactly as the client built it.
     */
    suspend fun upsertBusinessCustomer(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        customerId: String,
        customerName: String,
        phone: String,
        address: String
    ): BusinessActionResult<BusinessCustomerRecord> {
        return gSheetSyncClient.upsertBusinessCustomer(
            organizationId,
            requestedByUsername,
            requestedByRole,
            customerId,
            customerName,
            phone,
            address
        )
    }

    suspend fun listBusinessCustomers(organizationId: String): BusinessActionResult<List<BusinessCustomerRecord>> {
        return gSheetSyncClient.listBusinessCustomers(organizationId)
    }

    suspend fun upsertBusinessProduct(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        productId: String,
        productName: String,
        unit: String,
        price: Long,
        stockQty: Long
    ): BusinessActionResult<BusinessProductRecord> {
        return gSheetSyncClient.upsertBusinessProduct(
            organizationId,
            requestedByUsername,
            requestedByRole,
            productId,
            productName,
            unit,
            price,
            stockQty
        )
    }

    suspend fun listBusinessProducts(organizationId: String): BusinessActionResult<List<BusinessProductRecord>> {
        return gSheetSyncClient.listBusinessProducts(organizationId)
    }

    /**
     * A sale is created from the customer id and the list of item inputs in a single remote call.
     */
    suspend fun createBusinessSale(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        customerId: String,
        items: List<BusinessSaleItemInput>
    ): BusinessActionResult<BusinessSaleRecord> {
        return gSheetSyncClient.createBusinessSale(
            organizationId,
            requestedByUsername,
            requestedByRole,
            customerId,
            items
        )
    }

    /**
     * When the caller omits limit, 50 is sent as the requested sale count.
     */
    suspend fun listBusinessSales(
        organizationId: String,
        limit: Int = 50
    ): BusinessActionResult<List<BusinessSaleRecord>> {
        return gSheetSyncClient.listBusinessSales(
            organizationId,
            limit
        )
    }

    /**
     * Each JSON string is parsed separately into a list of maps. A blank string becomes an empty
     * list. A string that fails to parse makes that whole list empty rather than failing the call.
     * An element that is not an object becomes an empty map so positions are kept, for example
     * [{"a":1}, 5] gives [{a=1}, {}].
     */
    suspend fun saveStaffSchedulesToServer(
        schoolId: String,
        requestedByUsername: String,
        requestedByRole: String,
        holidaySchedulesJson: String,
        breakSchedulesJson: String
    ): Boolean {
        val holidaySchedules = runCatching {
            val arr = JSONArray(holidaySchedulesJson.ifBlank { "[]" })
            (0 until arr.length()).map { arr.optJSONObject(it)?.let(::jsonObjectToMap) ?: emptyMap<String, Any?>() }
        }.getOrDefault(emptyList())
        val breakSchedules = runCatching {
            val arr = JSONArray(breakSchedulesJson.ifBlank { "[]" })
            (0 until arr.length()).map { arr.optJSONObject(it)?.let(::jsonObjectToMap) ?: emptyMap<String, Any?>() }
        }.getOrDefault(emptyList())
        // The server receives both lists under these two keys in one payload, so saving one kind
        // of schedule always resends the other.
        val payload = mapOf(
            "holidaySchedules" to holidaySchedules,
            "breakSchedules" to breakSchedules
        )
        // Only the success flag of the payroll action result is returned. Any payload or message
        // in it is dropped here.
        val result = gSheetSyncClient.callPayrollAction(
            "saveStaffSchedules",
            schoolId,
            requestedByUsername,
            requestedByRole,
            payload
        )
        return result.success
    }

    /**
     * Returns null when the call fails, the payload is missing, or staffSchedules is not a map.
     * Otherwise it always returns a pair of JSON strings.
     */
    suspend fun getStaffSchedulesFromServer(
        schoolId: String,
        requestedByUsername: String,
        requestedByRole: String
    ): Pair<String, String>? {
        val result = gSheetSyncClient.callPayrollAction(
            "getStaffSchedules",
            schoolId,
            requestedByUsername,
            requestedByRole
        )
        if (!result.success) return null
        val data = result.payload ?: return null
        val staffSchedules = data["staffSchedules"] as? Map<*, *> ?: return null
        val holidaySchedules = staffSchedules["holidaySchedules"]
        val breakSchedules = staffSchedules["breakSchedules"]
        // Each half is converted on its own. If a value cannot be built into a JSONArray, that
        // half becomes "[]" while the other half can still carry data.
        val holidaySchedulesJson = runCatching { JSONArray(holidaySchedules).toString() }.getOrDefault("[]")
        val breakSchedulesJson = runCatching { JSONArray(breakSchedules).toString() }.getOrDefault("[]")
        return holidaySchedulesJson to breakSchedulesJson
    }

    /**
     * By default only the given teacher's records are observed. Passing includeAllUsers widens the
     * query inside the attendance repository.
     */
    fun observeTeacherAttendance(
        teacherUsername: String,
        schoolId: String,
        includeAllUsers: Boolean = false
    ): Flow<List<TeacherAttendanceRecord>> = attendanceRepo.observeTeacherAttendance(teacherUsername, schoolId, includeAllUsers)

    fun observePrayerAttendance(
        teacherUsername: String,
        schoolId: String
    ): Flow<List<PrayerAttendanceRecord>> = attendanceRepo.observePrayerAttendance(teacherUsername, schoolId)

    suspend fun submitTeacherAttendance(draft: TeacherAttendanceDraft): TeacherAttendanceSubmitResult {
        return attendanceRepo.submitTeacherAttendance(draft)
    }

    suspend fun submitPrayerAttendance(
        teacherName: String,
        teacherUsername: String,
        teacherRole: String,
        schoolId: String,
        prayer: PrayerAttendancePrayer,
        status: PrayerAttendanceStatus,
        note: String
    ): Boolean {
        return attendanceRepo.submitPrayerAttendance(
            teacherName,
            teacherUsername,
            teacherRole,
            schoolId,
            prayer,
            status,
            note
        )
    }

    suspend fun deleteTeacherAttendance(attendanceId: String): Boolean {
        return attendanceRepo.deleteTeacherAttendance(attendanceId)
    }

    @Throws(JSONException::class)
    suspend fun syncPendingTeacherAttendance(): Boolean {
        return attendanceRepo.syncPendingTeacherAttendance()
    }

    @Throws(JSONException::class)
    suspend fun syncPendingPrayerAttendance(): Boolean {
        return attendanceRepo.syncPendingPrayerAttendance()
    }

    suspend fun refreshTeacherAttendanceFromServer(
        schoolId: String,
        teacherUsername: String,
        includeAllUsers: Boolean
    ): Boolean {
        return attendanceRepo.refreshTeacherAttendanceFromServer(
            schoolId,
            teacherUsername,
            includeAllUsers
        )
    }

    suspend fun refreshPrayerAttendanceFromServer(
        schoolId: String,
        teacherUsername: String
    ): Boolean {
        return attendanceRepo.refreshPrayerAttendanceFromServer(
            schoolId,
            teacherUsername
        )
    }

    fun observeStaffReminderLogs(
        schoolId: String,
        dateKey: String
    ): Flow<List<StaffReminderLogEntity>> = attendanceRepo.observeStaffReminderLogs(schoolId, dateKey)

    /**
     * The nine fields are forwarded positionally, and the Long produced by the attendance
     * repository is returned unchanged.
     */
    suspend fun insertStaffReminderLog(
        schoolId: String,
        dateKey: String,
        username: String,
        fullName: String,
        role: String,
        method: String,
        status: String,
        sentAtMs: Long,
        messagePreview: String
    ): Long {
        return attendanceRepo.insertStaffReminderLog(
            schoolId,
            dateKey,
            username,
            fullName,
            role,
            method,
            status,
            sentAtMs,
            messagePreview
        )
    }

    /**
     * The latest send time and the count are both keyed by school, date key, username and method,
     * so reminders sent by different methods are tracked separately.
     */
    suspend fun getLatestStaffReminderSentAt(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String
    ): Long? {
        return attendanceRepo.getLatestStaffReminderSentAt(schoolId, dateKey, username, method)
    }

    suspend fun countStaffReminderByUserDateMethod(
        schoolId: String,
        dateKey: String,
        username: String,
        method: String
    ): Int {
        return attendanceRepo.countStaffReminderByUserDateMethod(schoolId, dateKey, username, method)
    }

    /**
     * Every payroll method forwards to the payroll repository with the requesting username and
     * role and returns its PayrollActionResult as is.
     */
    suspend fun getPayrollMaster(
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.getPayrollMaster(requestedByUsername, requestedByRole)
    }

    suspend fun savePayrollMaster(
        payload: PayrollMasterPayload,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.savePayrollMaster(payload, requestedByUsername, requestedByRole)
    }

    /**
     * overwriteDraft has a default but comes before required parameters, so a caller can only omit
     * it by passing the later arguments by name.
     */
    suspend fun generatePayrollRun(
        periodKey: String,
        overwriteDraft: Boolean = false,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.generatePayrollRun(periodKey, overwriteDraft, requestedByUsername, requestedByRole)
    }

    /**
     * periodKey defaults to an empty string, which is forwarded unchanged. As with overwriteDraft,
     * omitting it requires named arguments for the rest.
     */
    suspend fun listPayrollRuns(
        periodKey: String = "",
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.listPayrollRuns(periodKey, requestedByUsername, requestedByRole)
    }

    suspend fun getPayrollRunDetail(
        payrollRunId: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.getPayrollRunDetail(payrollRunId, requestedByUsername, requestedByRole)
    }

    suspend fun updatePayrollRunItem(
        payrollRunId: String,
        username: String,
        itemPayloadJson: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.updatePayrollRunItem(payrollRunId, username, itemPayloadJson, requestedByUsername, requestedByRole)
    }

    suspend fun submitPayrollRun(
        payrollRunId: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.submitPayrollRun(payrollRunId, requestedByUsername, requestedByRole)
    }

    suspend fun approvePayrollRun(
        payrollRunId: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.approvePayrollRun(payrollRunId, requestedByUsername, requestedByRole)
    }

    suspend fun payPayrollRun(
        payrollRunId: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.payPayrollRun(payrollRunId, requestedByUsername, requestedByRole)
    }

    suspend fun reversePayrollPayment(
        payrollRunId: String,
        reason: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.reversePayrollPayment(payrollRunId, reason, requestedByUsername, requestedByRole)
    }

    suspend fun listMyPayrollSlips(
        username: String,
        requestedByUsername: String,
        requestedByRole: String
    ): PayrollActionResult {
        return payrollRepo.listMyPayrollSlips(username, requestedByUsername, requestedByRole)
    }

    /**
     * The School and Organization variants below are separate methods on the account repository.
     * Each pair is forwarded to its own counterpart and never merged here.
     */
    fun observeSyncSettings(): Flow<SyncSettings> = organizationAccountRepo.observeSyncSettings()

    fun observeSchoolAccount(): Flow<SchoolAccount> = organizationAccountRepo.observeSchoolAccount()

    fun observeSchoolAccounts(): Flow<List<SchoolAccount>> = organizationAccountRepo.observeSchoolAccounts()

    fun isSchoolDirectoryConfigured(): Boolean = organizationAccountRepo.isSchoolDirectoryConfigured()

    fun observeOrganizationAccount(): Flow<SchoolAccount> = organizationAccountRepo.observeOrganizationAccount()

    fun observeOrganizationAccounts(): Flow<List<SchoolAccount>> = organizationAccountRepo.observeOrganizationAccounts()

    fun isOrganizationDirectoryConfigured(): Boolean = organizationAccountRepo.isOrganizationDirectoryConfigured()

    suspend fun isRemoteSyncConfigured(): Boolean {
        return organizationAccountRepo.isRemoteSyncConfigured()
    }

    suspend fun saveSyncSettings(apiUrl: String, spreadsheetId: String) {
        organizationAccountRepo.saveSyncSettings(apiUrl, spreadsheetId)
    }

    /**
     * Both the gscript and domain endpoints are saved together with the chosen mode, so switching
     * modes later need not re-enter the other backend's settings.
     */
    suspend fun saveSyncBackendSelection(
        mode: SchoolSyncBackendMode,
        gscriptApiUrl: String,
        gscriptSpreadsheetId: String,
        domainApiUrl: String,
        domainSpreadsheetId: String
    ): AuthActionResult {
        return organizationAccountRepo.saveSyncBackendSelection(
            mode,
            gscriptApiUrl,
            gscriptSpreadsheetId,
            domainApiUrl,
            domainSpreadsheetId
        )
    }

    suspend fun registerSchoolAccount(input: SchoolRegistrationInput): SchoolAuthResult {
        return organizationAccountRepo.registerSchoolAccount(input)
    }

    suspend fun registerOrganizationAccount(input: SchoolRegistrationInput): SchoolAuthResult {
        return organizationAccountRepo.registerOrganizationAccount(input)
    }

    /**
     * userRoleRaw defaults to null and is forwarded as is. The same holds for the organization
     * login below.
     */
    suspend fun loginSchoolAccount(schoolId: String, keyId: String, userRoleRaw: String? = null): SchoolAuthResult {
        return organizationAccountRepo.loginSchoolAccount(schoolId, keyId, userRoleRaw)
    }

    suspend fun loginOrganizationAccount(organizationId: String, keyId: String, userRoleRaw: String? = null): SchoolAuthResult {
        return organizationAccountRepo.loginOrganizationAccount(organizationId, keyId, userRoleRaw)
    }

    suspend fun activateSavedSchoolAccount(schoolId: String, keyId: String): SchoolAuthResult {
        return organizationAccountRepo.activateSavedSchoolAccount(schoolId, keyId)
    }

    suspend fun activateSavedOrganizationAccount(organizationId: String, keyId: String): SchoolAuthResult {
        return organizationAccountRepo.activateSavedOrganizationAccount(organizationId, keyId)
    }

    suspend fun logoutActiveSchoolAccount(): AuthActionResult {
        return organizationAccountRepo.logoutActiveSchoolAccount()
    }

    suspend fun logoutActiveOrganizationAccount(): AuthActionResult {
        return organizationAccountRepo.logoutActiveOrganizationAccount()
    }

    suspend fun removeSavedSchoolAccount(schoolId: String, keyId: String): AuthActionResult {
        return organizationAccountRepo.removeSavedSchoolAccount(schoolId, keyId)
    }

    suspend fun removeSavedOrganizationAccount(organizationId: String, keyId: String): AuthActionResult {
        return organizationAccountRepo.removeSavedOrganizationAccount(organizationId, keyId)
    }

    suspend fun updateSavedSchoolAccountLogo(
        schoolId: String,
        keyId: String,
        logoBase64: String
    ): AuthActionResult {
        return organizationAccountRepo.updateSavedSchoolAccountLogo(
            schoolId,
            keyId,
            logoBase64
        )
    }

    suspend fun updateSavedOrganizationAccountLogo(
        organizationId: String,
        keyId: String,
        logoBase64: String
    ): AuthActionResult {
        return organizationAccountRepo.updateSavedOrganizationAccountLogo(
            organizationId,
            keyId,
            logoBase64
        )
    }

    suspend fun updateActiveSchoolProfile(
        schoolName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult {
        return organizationAccountRepo.updateActiveSchoolProfile(
            schoolName,
            npsn,
            address,
            phone,
            email,
            principalName
        )
    }

    suspend fun updateActiveOrganizationProfile(
        organizationName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult {
        return organizationAccountRepo.updateActiveOrganizationProfile(
            organizationName,
            npsn,
            address,
            phone,
            email,
            principalName
        )
    }

    /**
     * A null result comes straight from the account repository. This method adds no handling for
     * it.
     */
    suspend fun applySchoolRouteForUserRole(userRoleRaw: String): SchoolAuthResult? {
        return organizationAccountRepo.applySchoolRouteForUserRole(userRoleRaw)
    }

    suspend fun applyOrganizationRouteForUserRole(userRoleRaw: String): SchoolAuthResult? {
        return organizationAccountRepo.applyOrganizationRouteForUserRole(userRoleRaw)
    }

    suspend fun pushMasterDataFromLocal(): Boolean {
        return organizationAccountRepo.pushMasterDataFromLocal()
    }

    suspend fun syncMasterDataFromServerOrSeedLocal(): Boolean {
        return organizationAccountRepo.syncMasterDataFromServerOrSeedLocal()
    }

    fun observeTransactionChipModel(): Flow<TransactionChipModel> {
        return transactionChipModelStore.observeModel()
    }

    /**
     * The loader runs first, so if it throws, nothing is written. Otherwise the chip model, both
     * template group lists and the cash accounts are replaced locally. When pushRemote is false,
     * the method returns right after the local writes. The return value is true whenever the
     * method completes, whether or not a push happened or succeeded.
     */
    suspend fun applyTransactionChipModel(model: TransactionChipModel, pushRemote: Boolean = true): Boolean {
        val normalized = transactionChipCatalogLoader.load(model)
        // The model is stored as passed in, while the groups and accounts come from the loader's
        // normalized output, so the two can differ.
        transactionChipModelStore.setModel(model)
        // Income and expense groups are replaced per type. A type whose normalized list is empty
        // has its stored groups replaced with an empty list.
        templateGroupStore.replaceGroups(TransactionType.INCOME, normalized.incomeGroups)
        templateGroupStore.replaceGroups(TransactionType.EXPENSE, normalized.expenseGroups)
        cashAccountStore.replaceAccounts(normalized.cashAccounts)
        if (!pushRemote) return true
        if (isRemoteSyncConfigured()) {
            // The push result is ignored, so a failed remote push still leaves the local changes
            // in place and returns true.
            pushMasterDataFromLocal()
        }
        return true
    }

    suspend fun buildBackupSnapshot(): FinanceBackupSnapshot {
        return backupRepo.buildBackupSnapshot()
    }

    suspend fun restoreFromBackup(snapshot: FinanceBackupSnapshot): Boolean {
        return backupRepo.restoreFromBackup(snapshot)
    }

    /**
     * A shallow conversion in the key order given by keys(). Nested objects and arrays stay
     * org.json instances, and an explicit JSON null is stored as JSONObject.NULL, not Kotlin null.
     */
    private fun jsonObjectToMap(obj: JSONObject): Map<String, Any?> {
        val map = linkedMapOf<String, Any?>()
        val keys = obj.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            map[key] = obj.opt(key)
        }
        return map
    }

}
