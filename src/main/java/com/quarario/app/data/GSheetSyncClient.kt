/*
 * Talks to the remote sync backend by posting JSON and turning the answers into transaction, bill,
 * master-data, business and payroll results. Apart from currentDeviceId, each public call first
 * reads the stored settings through resolveSyncTargets and returns false, null or a not-configured
 * result when no primary endpoint is set. Pulls and single actions use the primary target. For
 * each target the client picks, by URL, between named server actions and generic sheet CRUD
 * actions whose rows are keyed by column letter in the order of TRANSACTION_FIELDS or BILL_FIELDS.
 * The server actions and CRUD calls built here go through postAction and postJsonAndRead, which
 * count only a 2xx answer whose JSON says success true, and the top-level helpers read answers
 * leniently, defaulting missing values to empty text or 0.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.util.AppLogger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Picks the source detail by type: an INCOME row (any letter case) reads the source keys, every
 * other type reads the cash-account keys, and "sourceDetail" is tried first either way. Example:
 * an EXPENSE row holding only "kas": "A" gets "A", while an INCOME row with the same content gets
 * "" because its key list has no "kas".
 */
private fun JSONObject.transactionSourceDetail(remoteType: String): String {
    return if (remoteType.equals("INCOME", ignoreCase = true)) {
        firstNonBlank("sourceDetail", "sumberTujuan", "sourceOrDestination", "source")
    } else {
        firstNonBlank("sourceDetail", "kasSumber", "sourceCashAccount", "kas", "cashAccount")
    }
}

/**
 * Mirror of the source rule: INCOME reads the cash-account keys for its destination, other types
 * read the source-or-destination keys. So "kas" lands in destinationDetail for INCOME and in
 * sourceDetail for other types, and "sumberTujuan" goes the other way round.
 */
private fun JSONObject.transactionDestinationDetail(remoteType: String): String {
    return if (remoteType.equals("INCOME", ignoreCase = true)) {
        firstNonBlank("destinationDetail", "kasTujuan", "destinationCashAccount", "kas", "cashAccount")
    } else {
        firstNonBlank(
            "destinationDetail",
            "kasTujuan",
            "destinationCashAccount",
            "sumberTujuan",
            "sourceOrDestination",
            "tujuanDana",
            "destination"
        )
    }
}

/**
 * Nested objects become maps and nested arrays become Java arrays, the forms that `as? Map` and
 * JSONArray(Object) read back.
 */
internal fun JSONObject.toMap(): Map<String, Any> {
    val map = linkedMapOf<String, Any>()
    // Values are copied by type: nested objects recurse into maps, arrays become Array<Any?> whose
    // elements are kept as opt returns them (so an object inside an array stays a JSONObject), and
    // anything else, including the JSONObject.NULL sentinel, is stored unchanged in the order
    // keys() yields.
    keys().forEach { key ->
        map[key] = when (val value = opt(key)) {
            is JSONObject -> value.toMap()
            is JSONArray -> Array<Any?>(value.length()) { value.opt(it) }
            else -> value
        }
    }
    return map
}

// Returns the first trimmed, non-blank value among the given keys, or "" if none.
private fun JSONObject.firstNonBlank(vararg keys: String): String {
    // Keys are tried in the order given, so an earlier name wins even when a later one also holds
    // a value.
    for (key in keys) {
        // optString turns non-string values into text, so a number such as 5 counts as "5"; a
        // missing key reads as "" and is passed over.
        val value = optString(key).trim()
        if (value.isNotBlank()) return value
    }
    return ""
}

/**
 * Trims and lowercases with the root locale before matching, so " TRUE " is true, while "no", "",
 * "2" or any other text is false.
 */
private fun String.toBooleanLoose(): Boolean = when (trim().lowercase(Locale.ROOT)) {
    "true", "1", "yes", "y" -> true
    else -> false
}

/**
 * Missing text fields become "" and missing numbers 0; the record is built even when customerId is
 * blank, so no filtering happens here.
 */
private fun JSONObject.toBusinessCustomerRecord(): BusinessCustomerRecord {
    return BusinessCustomerRecord(
        customerId = optString("customerId").trim(),
        customerName = optString("customerName").trim(),
        phone = optString("phone").trim(),
        address = optString("address").trim(),
        updatedAtMs = optLong("updatedAt", 0L)
    )
}

/**
 * A null array yields an empty list, and entries that are not objects are skipped rather than
 * failing the whole list.
 */
private fun JSONArray?.toBusinessCustomers(): List<BusinessCustomerRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessCustomerRecord())
        }
    }
}

/**
 * price and stockQty default to 0 when absent; the update time is read from the "updatedAt" key.
 */
private fun JSONObject.toBusinessProductRecord(): BusinessProductRecord {
    return BusinessProductRecord(
        productId = optString("productId").trim(),
        productName = optString("productName").trim(),
        unit = optString("unit").trim(),
        price = optLong("price", 0L),
        stockQty = optLong("stockQty", 0L),
        updatedAtMs = optLong("updatedAt", 0L)
    )
}

/**
 * Null arrays and non-object entries are handled as in toBusinessCustomers.
 */
private fun JSONArray?.toBusinessProducts(): List<BusinessProductRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessProductRecord())
        }
    }
}

/**
 * totalAmount and createdAt default to 0 when absent; the record is built even without a saleId.
 */
private fun JSONObject.toBusinessSaleRecord(): BusinessSaleRecord {
    return BusinessSaleRecord(
        saleId = optString("saleId").trim(),
        customerId = optString("customerId").trim(),
        customerName = optString("customerName").trim(),
        totalAmount = optLong("totalAmount", 0L),
        createdAtMs = optLong("createdAt", 0L),
        inputByUsername = optString("inputByUsername").trim()
    )
}

private fun JSONArray?.toBusinessSales(): List<BusinessSaleRecord> {
    if (this == null) return emptyList()
    return buildList {
        for (i in 0 until length()) {
            val obj = optJSONObject(i) ?: continue
            add(obj.toBusinessSaleRecord())
        }
    }
}

/**
 * The finance sync client. Endpoints come from SyncSettings: the primary target serves pulls and
 * the push targets receive pushes (both backends in BOTH mode). Domain endpoints take named server
 * actions; other endpoints (Apps Script) read and write sheet rows through CRUD actions.
 */
class GSheetSyncClient(context: Context) {
    /**
     * The application context is kept so the stores built from it do not hold on to a caller's
     * shorter-lived context.
     */
    private val appContext = context.applicationContext
    /**
     * Settings are read on every call through resolveSyncTargets, so a changed endpoint or backend
     * mode takes effect without a new client.
     */
    private val syncSettingsStore = SyncSettingsStore(appContext)
    /**
     * Supplies the active school id that the transaction, bill and master-data calls scope by.
     */
    private val schoolAccountStore = SchoolAccountStore(appContext)
    private val deviceIdStore = DeviceIdStore(appContext)
    /**
     * Holds per-school auth tokens, read by attachAuthToken.
     */
    private val authSessionStore = AuthSessionStore(appContext)

    /**
     * A blank spreadsheetId is not sent by postAction.
     */
    data class SyncConfig(val endpointUrl: String, val spreadsheetId: String)

    /**
     * pushTargets is either the primary alone or, in BOTH mode, the domain target followed by the
     * Apps Script target.
     */
    data class ResolvedSyncTargets(val primary: SyncConfig, val pushTargets: List<SyncConfig>)

    /** One sheet row: its row number and its values by column letter. */
    class CrudRow(val row: Int, private val values: Map<String, String>) {
        // The column name is trimmed and uppercased before lookup, so " b" reads column B; a
        // column the row lacks reads as "".
        fun valueOf(column: String): String = values[column.trim().uppercase(Locale.ROOT)].orEmpty()
    }

    data class HttpResp(val statusCode: Int, val body: String) {
        /**
         * Only 200 to 299 count, so a 3xx or 4xx answer is returned but not successful.
         */
        val isSuccessful: Boolean get() = statusCode in 200..299
    }

    companion object {
        private const val TAG = "GSheetSyncClient"
        /**
         * Message of the failure result that payroll and business calls return when no primary
         * endpoint is set.
         */
        private const val NOT_CONFIGURED = "Server sinkronisasi belum dikonfigurasi."
        val MONTH_KEY_REGEX = FinanceConstants.MONTH_KEY_REGEX

        /** Field names in sheet column order: the first is column A. */
        private val TRANSACTION_FIELDS = listOf(
            "syncKey", "schoolScope", "deviceId", "monthKey", "localId", "title", "amount", "category",
            "sourceDetail", "destinationDetail", "inputByName", "inputByUsername", "inputByRole",
            "inputBySchoolId", "type", "timestamp", "isDeleted", "operation", "updatedAtMs"
        )
        /**
         * Bill columns run A (billIdentity) to L (syncedAtMs), and the 19 transaction fields run A
         * to S; the CRUD helpers filter on A and B for bills and on B, C, D and E for transactions
         * as scope, device, month and local id, so reordering either list breaks those lookups and
         * rows already in a sheet.
         */
        private val BILL_FIELDS = listOf(
            "billIdentity", "schoolScope", "deviceId", "monthKey", "studentName", "billTitle", "amount",
            "isPaid", "createdAt", "paidAt", "updatedAtMs", "syncedAtMs"
        )
    }

    /**
     * True once a primary URL is set; in BOTH mode the two push URLs are not checked.
     */
    suspend fun isConfigured(): Boolean = resolveSyncTargets() != null

    suspend fun currentDeviceId(): String = deviceIdStore.getOrCreateDeviceId()

    suspend fun pushTransactions(monthKey: String, transactions: List<TransactionEntity>): Boolean {
        // Without a primary endpoint nothing is sent and false comes back.
        val targets = resolveSyncTargets() ?: return false
        // The active school and device id are read here and handed, with the resolved targets, to
        // pushTransactionsAll.
        return pushTransactionsAll(targets, activeSchoolId(), monthKey, transactions, currentDeviceId())
    }

    /** Null when sync is not configured or the page could not be read. */
    suspend fun pullTransactions(cursor: Long, limit: Int): PullResult? {
        // Pulls read only the primary target, even in BOTH mode.
        val config = resolveSyncTargets()?.primary ?: return null
        val activeSchoolId = activeSchoolId()
        // Any exception from either path, including the IOException the server-action pull throws
        // on failure, is logged and turned into null, so a failed pull is not mistaken for an
        // empty page.
        return runCatching {
            if (isLikelyDomainEndpoint(config.endpointUrl)) {
                pullTransactionsFromServerAction(config, activeSchoolId, cursor, limit)
            } else {
                // Other URLs go to the sheet-side overload, with the scope derived from the active
                // school.
                pullTransactions(config, resolveSchoolScope(activeSchoolId), activeSchoolId, cursor, limit)
            }
        }.onFailure { AppLogger.w(TAG, "pullTransactions failed cursor=$cursor", it) }.getOrNull()
    }

    /**
     * Domain targets reset by their own action; sheet targets get their rows deleted and a reset
     * marker. Returns the newest reset time of the targets that succeeded, or null if none did.
     */
    suspend fun resetTransactions(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String
    ): Long? {
        // Without configuration nothing is reset and null comes back.
        val targets = resolveSyncTargets() ?: return null
        // The reset scope prefers requestedBySchoolId and falls back to the active school.
        val schoolScope = resolveSchoolScope(activeSchoolId(), requestedBySchoolId)
        // Push targets are split by URL kind: each domain target resets itself with one request,
        // while all sheet targets go together to ResetTransactionsCoroutine through a copy of the
        // targets that holds only them.
        val (domainTargets, sheetTargets) = targets.pushTargets.partition { isLikelyDomainEndpoint(it.endpointUrl) }
        val resets = domainTargets.map { target ->
            resetTransactionsWithServerAction(target, schoolScope, requestedByUsername, requestedByRole, requestedBySchoolId)
        } + ResetTransactionsCoroutine(
            targets.copy(pushTargets = sheetTargets),
            this,
            schoolScope,
            requestedByUsername,
            requestedByRole,
            requestedBySchoolId
        )()
        // Failed targets give null and are dropped, and the newest remaining time wins. Example: a
        // domain answer of 5000 and a sheet null give 5000; if every target fails, or there are
        // none, the result is null.
        return resets.filterNotNull().maxOrNull()
    }

    suspend fun repairLargeTransactions(
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String,
        monthKeys: List<String>
    ): RepairLargeTransactionsResult? {
        val targets = resolveSyncTargets() ?: return null
        // Month keys are normalized first; keys that do not normalize are dropped and duplicates
        // after normalizing are sent once, so the list passed on may be empty.
        return RepairLargeTransactionsCoroutine(
            monthKeys.mapNotNull { SyncHelpers.normalizeMonthKeyOrNull(it) }.distinct(),
            targets,
            requestedByUsername,
            requestedByRole,
            requestedBySchoolId,
            activeSchoolId(),
            this
        )()
    }

    suspend fun pushBills(bills: List<BillEntity>): Boolean {
        val targets = resolveSyncTargets() ?: return false
        // Resolves to the four-argument pushBills overload, which receives all targets, the active
        // school and the device id.
        return pushBills(targets, activeSchoolId(), bills, currentDeviceId())
    }

    suspend fun pullBills(sinceEpochMs: Long, limit: Int): PullBillResult? {
        // Works like pullTransactions: primary only, domain URLs use the pullBills action, the
        // since time acts as the pull cursor, and any failure is logged and returned as null.
        val config = resolveSyncTargets()?.primary ?: return null
        val activeSchoolId = activeSchoolId()
        return runCatching {
            if (isLikelyDomainEndpoint(config.endpointUrl)) {
                pullBillsFromServerAction(config, activeSchoolId, sinceEpochMs, limit)
            } else {
                runPullBills(config, resolveSchoolScope(activeSchoolId), activeSchoolId, sinceEpochMs, limit)
            }
        }.onFailure { AppLogger.w(TAG, "pullBills failed cursor=$sinceEpochMs", it) }.getOrNull()
    }

    suspend fun pushMasterData(
        incomeGroups: List<TemplateGroup>,
        expenseGroups: List<TemplateGroup>,
        cashAccounts: List<String>,
        chipModel: TransactionChipModel
    ): Boolean {
        val targets = resolveSyncTargets() ?: return false
        // The active school id is read once and used both as the id and to derive the scope.
        val activeSchoolId = activeSchoolId()
        // The current time is read once here and passed along with the lists.
        return pushMasterDataAll(
            targets,
            activeSchoolId,
            incomeGroups,
            expenseGroups,
            cashAccounts,
            chipModel,
            System.currentTimeMillis(),
            resolveSchoolScope(activeSchoolId)
        )
    }

    suspend fun pullMasterData(): RemoteMasterData? {
        val targets = resolveSyncTargets() ?: return null
        val activeSchoolId = activeSchoolId()
        // All targets, not only the primary, are passed on together with the active school and its
        // scope.
        return runPullMasterData(targets, activeSchoolId, resolveSchoolScope(activeSchoolId))
    }

    /** Payroll and staff-schedule actions: the requester fields and [extras] go to the primary target. */
    suspend fun callPayrollAction(
        action: String,
        schoolId: String,
        requestedByUsername: String,
        requestedByRole: String,
        extras: Map<String, Any> = emptyMap()
    ): PayrollActionResult {
        // Unconfigured: a failed result carrying NOT_CONFIGURED, with nothing sent.
        val config = resolveSyncTargets()?.primary ?: return PayrollActionResult(false, NOT_CONFIGURED)
        val payload = JSONObject()
            .put("action", action)
            .put("schoolId", schoolId)
            .put("requestedByUsername", requestedByUsername)
            .put("requestedByRole", requestedByRole)
        // Extras are put after the fixed fields, so an extra named action or schoolId replaces it;
        // JSONObject.wrap turns collections, maps and arrays into their JSON forms.
        extras.forEach { (key, value) -> payload.put(key, JSONObject.wrap(value)) }
        return runPayrollAction(config, payload)
    }

    /**
     * The customer's id, name, phone and address are trimmed before sending, the requester fields
     * go as given, and the saved record is read from the answer's customer object.
     */
    suspend fun upsertBusinessCustomer(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        customerId: String,
        customerName: String,
        phone: String,
        address: String
    ): BusinessActionResult<BusinessCustomerRecord> = businessAction(
        "upsertBusinessCustomer",
        organizationId,
        mapOf(
            "requestedByUsername" to requestedByUsername,
            "requestedByRole" to requestedByRole,
            "customerId" to customerId.trim(),
            "customerName" to customerName.trim(),
            "phone" to phone.trim(),
            "address" to address.trim()
        )
    ) { it.optJSONObject("customer")?.toBusinessCustomerRecord() }

    /**
     * A successful answer without a customers array yields an empty list, because the list
     * conversion accepts null.
     */
    suspend fun listBusinessCustomers(organizationId: String): BusinessActionResult<List<BusinessCustomerRecord>> =
        businessAction("listBusinessCustomers", organizationId, emptyMap()) { it.optJSONArray("customers").toBusinessCustomers() }

    /**
     * Text fields are trimmed; price and stockQty go out as numbers unchanged.
     */
    suspend fun upsertBusinessProduct(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        productId: String,
        productName: String,
        unit: String,
        price: Long,
        stockQty: Long
    ): BusinessActionResult<BusinessProductRecord> = businessAction(
        "upsertBusinessProduct",
        organizationId,
        mapOf(
            "requestedByUsername" to requestedByUsername,
            "requestedByRole" to requestedByRole,
            "productId" to productId.trim(),
            "productName" to productName.trim(),
            "unit" to unit.trim(),
            "price" to price,
            "stockQty" to stockQty
        )
    ) { it.optJSONObject("product")?.toBusinessProductRecord() }

    suspend fun listBusinessProducts(organizationId: String): BusinessActionResult<List<BusinessProductRecord>> =
        businessAction("listBusinessProducts", organizationId, emptyMap()) { it.optJSONArray("products").toBusinessProducts() }

    /**
     * Each item becomes an object of productId, qty and unitPrice; customerId is trimmed but item
     * productIds are sent as given.
     */
    suspend fun createBusinessSale(
        organizationId: String,
        requestedByUsername: String,
        requestedByRole: String,
        customerId: String,
        items: List<BusinessSaleItemInput>
    ): BusinessActionResult<BusinessSaleRecord> = businessAction(
        "createBusinessSale",
        organizationId,
        mapOf(
            "requestedByUsername" to requestedByUsername,
            "requestedByRole" to requestedByRole,
            "customerId" to customerId.trim(),
            "items" to JSONArray(items.map { item ->
                JSONObject().put("productId", item.productId).put("qty", item.qty).put("unitPrice", item.unitPrice)
            })
        )
    ) { it.optJSONObject("sale")?.toBusinessSaleRecord() }

    /**
     * limit is sent unchanged, and the sale list is read from the answer's sales array.
     */
    suspend fun listBusinessSales(organizationId: String, limit: Int): BusinessActionResult<List<BusinessSaleRecord>> =
        businessAction("listBusinessSales", organizationId, mapOf("limit" to limit)) { it.optJSONArray("sales").toBusinessSales() }

    /** The parsed record is attached only to a successful answer. */
    private suspend fun <T> businessAction(
        action: String,
        organizationId: String,
        fields: Map<String, Any>,
        parse: (JSONObject) -> T?
    ): BusinessActionResult<T> {
        // Without a primary endpoint this fails with NOT_CONFIGURED and sends nothing.
        val config = resolveSyncTargets()?.primary ?: return BusinessActionResult(false, NOT_CONFIGURED)
        // The trimmed organization id is sent under both organizationId and schoolId.
        val payload = JSONObject()
            .put("action", action)
            .put("organizationId", organizationId.trim())
            .put("schoolId", organizationId.trim())
        // Fields are put after the fixed keys, so a field with the same name replaces one; values
        // go in as they are, such as the items JSONArray.
        fields.forEach { (key, value) -> payload.put(key, value) }
        val raw = runBusinessAction(config, payload)
        // The answer's JSON is kept only when the call succeeded, so parse never sees an error
        // body.
        val json = raw.json?.takeIf { raw.success }
        // data is null on failure or when parse finds no record; success and message come straight
        // from runBusinessAction.
        return BusinessActionResult(raw.success, raw.message, json?.let(parse))
    }

    // --- Targets, identity and HTTP ---

    /**
     * Null when no endpoint is set. BOTH pushes to the domain and the Apps Script backends; the
     * other modes push to their primary only.
     */
    internal suspend fun resolveSyncTargets(): ResolvedSyncTargets? {
        // Settings are read fresh on every call.
        val settings = syncSettingsStore.getSettings()
        // Only the primary URL and spreadsheet id are trimmed, and only the primary URL decides
        // whether sync is configured.
        val primary = SyncConfig(settings.apiUrl.trim(), settings.spreadsheetId.trim())
        if (primary.endpointUrl.isBlank()) return null
        // BOTH always yields two push targets, domain first, built from the stored domain and Apps
        // Script fields as they are, whatever the primary is.
        val pushTargets = if (settings.backendMode == SchoolSyncBackendMode.BOTH) {
            listOf(
                SyncConfig(settings.domainApiUrl, settings.domainSpreadsheetId),
                SyncConfig(settings.gscriptApiUrl, settings.gscriptSpreadsheetId)
            )
        } else {
            // Any other mode pushes to the primary alone, so pulls and pushes then share one
            // endpoint.
            listOf(primary)
        }
        return ResolvedSyncTargets(primary, pushTargets)
    }

    /**
     * The active school is read from the account store on each call and trimmed.
     */
    private suspend fun activeSchoolId(): String = schoolAccountStore.getSchoolAccount().schoolId.trim()

    /** The given school id when set, else the active school's. */
    internal fun resolveSchoolScope(activeSchoolId: String, preferredSchoolId: String = ""): String =
        preferredSchoolId.trim().ifBlank { activeSchoolId.trim() }

    /**
     * A blank URL is never a domain endpoint; any other URL that isGoogleScriptEndpoint does not
     * match counts as one.
     */
    internal fun isLikelyDomainEndpoint(url: String): Boolean = url.isNotBlank() && !url.isGoogleScriptEndpoint()

    /** The configured URL first, then the same backend under the other index.php path. */
    internal fun buildEndpointCandidates(url: String): List<String> {
        // Example: a URL ending in /app/public/index.php gives that URL and the same URL ending in
        // /app/index.php, and the third replacement leaves it unchanged so distinct drops it. A
        // URL with neither path gives one entry, and a blank URL gives none.
        val trimmed = url.trim()
        return listOf(
            trimmed,
            trimmed.replace("/app/public/index.php", "/app/index.php"),
            trimmed.replace("/app/index.php", "/app/public/index.php")
        ).filter { it.isNotBlank() }.distinct()
    }

    internal suspend fun attachAuthToken(payload: JSONObject, schoolId: String) {
        // Tokens are stored per school, so the scope passed in decides which token is sent.
        val token = authSessionStore.getAuthTokenForSchool(schoolId)
        // A blank token leaves the field out and the request goes without it.
        if (token.isNotBlank()) payload.put("authToken", token)
    }

    /** Null when the request could not be sent or read; any HTTP status comes back as it is. */
    internal suspend fun postJsonAndRead(url: String, body: String): HttpResp? = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; any exception while connecting, writing or reading, such as a
        // malformed URL or a timeout, is logged with at most 80 characters of the URL and turned
        // into null.
        runCatching {
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                // Waits at most 15 seconds to connect and 30 seconds for each read.
                connectTimeout = 15_000
                readTimeout = 30_000
                // Needed so outputStream can be opened for the JSON body.
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
            try {
                // Closing the writer flushes the whole body before responseCode waits for the
                // answer.
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }
                val status = connection.responseCode
                // inputStream throws for error statuses, so non-2xx bodies come from errorStream,
                // which may be null and then gives an empty body.
                val stream = if (status in 200..299) connection.inputStream else connection.errorStream
                HttpResp(status, stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty())
            } finally {
                // Disconnecting in finally releases the connection whether reading succeeded or
                // threw.
                connection.disconnect()
            }
        }.onFailure { AppLogger.w(TAG, "POST failed endpoint=${url.take(80)}", it) }.getOrNull()
    }

    /** The answer when it came back 2xx with success true, else null. */
    private suspend fun postAction(config: SyncConfig, payload: JSONObject): JSONObject? {
        // The spreadsheet id is written into the caller's payload object itself, and only when
        // set.
        if (config.spreadsheetId.isNotBlank()) payload.put("spreadsheetId", config.spreadsheetId)
        val response = postJsonAndRead(config.endpointUrl, payload.toString()) ?: return null
        // A body that is not a JSON object counts as failure, just like a non-2xx status.
        val json = runCatching { JSONObject(response.body) }.getOrNull()
        // Success needs all three: a 2xx status, a JSON object body and success true; a missing
        // success field counts as false.
        if (!response.isSuccessful || json == null || !json.optBoolean("success", false)) {
            // The log keeps the action, status, first 80 characters of the endpoint and first 200
            // of the server message.
            AppLogger.w(
                TAG,
                "${payload.optString("action")} failed status=${response.statusCode} endpoint=${config.endpointUrl.take(80)} message=${json?.optString("message").orEmpty().take(200)}"
            )
            return null
        }
        return json
    }

    // --- Sheet CRUD (rows as column letter → value) ---

    internal fun transactionSheetName(config: SyncConfig): String = "transactions"

    internal fun billSheetName(config: SyncConfig): String = "bills"

    internal fun masterDataSheetName(config: SyncConfig): String = "master_data"

    /**
     * Reset markers hold the school scope in column A and the reset time in column B, as
     * readLatestTransactionResetAtMs reads them.
     */
    internal fun resetSheetName(config: SyncConfig): String = "transaction_resets"

    /**
     * Every CRUD request names its action and target sheet; filters or values are added by the
     * caller.
     */
    private fun crudPayload(action: String, sheetName: String): JSONObject =
        JSONObject().put("action", action).put("sheetName", sheetName)

    private fun JSONObject.toCrudRow(): CrudRow? {
        // Rows without a positive row number are dropped, since updates address rows by that
        // number.
        val row = optInt("row", 0)
        if (row <= 0) return null
        // A row without a values object is kept with no columns, so every valueOf on it reads "".
        return CrudRow(row, (optJSONObject("values") ?: JSONObject()).toStringMapWithUpperKeys())
    }

    /** Rows whose columns equal every filter; null when the read failed. */
    internal suspend fun crudReadAll(config: SyncConfig, sheetName: String, filters: Map<String, String>): List<CrudRow>? {
        // A failed request gives null, so callers can tell a failed read from an empty sheet.
        val json = postAction(config, crudPayload("crudReadAll", sheetName).put("filters", filters.toJsonObject())) ?: return null
        // A successful answer without rows counts as no matches.
        val rows = json.optJSONArray("rows") ?: JSONArray()
        // Entries that are not objects or lack a valid row number are skipped.
        return (0 until rows.length()).mapNotNull { rows.optJSONObject(it)?.toCrudRow() }
    }

    /**
     * Null when the request failed, when nothing matched, or when the returned row lacks a
     * positive number.
     */
    internal suspend fun crudFindFirstRow(config: SyncConfig, sheetName: String, filters: Map<String, String>): Int? =
        postAction(config, crudPayload("crudFindFirstRow", sheetName).put("filters", filters.toJsonObject()))
            ?.optJSONObject("row")?.toCrudRow()?.row

    /**
     * Sends the row number and the column values; true only when the server confirmed success.
     */
    internal suspend fun crudUpdateByRow(config: SyncConfig, sheetName: String, row: Int, payload: Map<String, String>): Boolean =
        postAction(config, crudPayload("crudUpdateByRow", sheetName).put("row", row).put("values", payload.toJsonObject())) != null

    /**
     * Like crudUpdateByRow but without a row number; true only on confirmed success.
     */
    internal suspend fun crudCreate(config: SyncConfig, sheetName: String, payload: Map<String, String>): Boolean =
        postAction(config, crudPayload("crudCreate", sheetName).put("values", payload.toJsonObject())) != null

    /**
     * Filters on column B alone, so this matches every row of the school scope across all devices
     * and months.
     */
    internal suspend fun deleteAllTransactionRowsForSchool(config: SyncConfig, schoolScope: String): Boolean =
        postAction(
            config,
            crudPayload("crudDeleteRows", transactionSheetName(config)).put("filters", mapOf("B" to schoolScope).toJsonObject())
        ) != null

    /** The newest reset marker of the scope, 0 when there is none or it could not be read. */
    internal suspend fun readLatestTransactionResetAtMs(config: SyncConfig, schoolScope: String): Long =
        crudReadAll(config, resetSheetName(config), mapOf("A" to schoolScope))
            ?.maxOfOrNull { it.valueOf("B").toLongOrNull() ?: 0L } ?: 0L

    /** Local id → row number of this device's rows of the month. */
    internal suspend fun loadExistingTransactionRows(
        config: SyncConfig,
        schoolScope: String,
        deviceId: String,
        monthKey: String
    ): Map<Long, Int> =
        crudReadAll(config, transactionSheetName(config), mapOf("B" to schoolScope, "C" to deviceId, "D" to monthKey))
            .orEmpty()
            .mapNotNull { row -> row.valueOf("E").toLongOrNull()?.let { it to row.row } }
            .toMap()

    /** Bill identity → row number. */
    internal suspend fun loadExistingBillRows(config: SyncConfig, schoolScope: String): Map<String, Int> =
        crudReadAll(config, billSheetName(config), mapOf("B" to schoolScope)).orEmpty()
            .filter { it.valueOf("A").isNotBlank() }
            .associate { it.valueOf("A") to it.row }

    // --- Records, keys and JSON ---

    internal fun buildTransactionSyncKey(deviceId: String, monthKey: String, id: Long): String =
        SyncHelpers.resolveServerSyncKey("", deviceId, monthKey, id)

    /**
     * Pairs each field name with its value by position, so this value list must stay in the order
     * of TRANSACTION_FIELDS; txn.id fills localId and txn.syncAction fills operation.
     */
    private fun transactionFields(
        txn: TransactionEntity,
        syncKey: String,
        schoolScope: String,
        deviceId: String,
        monthKey: String,
        updatedAtMs: Long
    ): Map<String, Any> = TRANSACTION_FIELDS.zip(
        listOf<Any>(
            syncKey, schoolScope, deviceId, monthKey, txn.id, txn.title, txn.amount, txn.category,
            txn.sourceDetail, txn.destinationDetail, txn.inputByName, txn.inputByUsername, txn.inputByRole,
            txn.inputBySchoolId, txn.type, txn.timestamp, txn.isDeleted, txn.syncAction, updatedAtMs
        )
    ).toMap()

    /**
     * The same values keyed by column letter instead of name, in sheet order A to S.
     */
    internal fun transactionToColumnMap(
        txn: TransactionEntity,
        syncKey: String,
        schoolScope: String,
        deviceId: String,
        monthKey: String,
        updatedAtMs: Long
    ): Map<String, String> = transactionFields(txn, syncKey, schoolScope, deviceId, monthKey, updatedAtMs).toColumnMap()

    /** Student, title and creation time: the same three fields the local bill lookup matches on. */
    internal fun buildBillIdentity(bill: BillEntity): String =
        listOf(bill.studentName.trim(), bill.billTitle.trim(), bill.createdAt.toString()).joinToString("|")

    /**
     * The month key is derived from createdAt, an unpaid bill sends paidAt as 0, and nowMs fills
     * syncedAtMs as the last column.
     */
    private fun billFields(bill: BillEntity, identity: String, schoolScope: String, deviceId: String, nowMs: Long): Map<String, Any> =
        BILL_FIELDS.zip(
            listOf<Any>(
                identity, schoolScope, deviceId, MonthKeyFormatter.formatMonthKey(bill.createdAt), bill.studentName,
                bill.billTitle, bill.amount, bill.isPaid, bill.createdAt, bill.paidAt ?: 0L, bill.updatedAtMs(), nowMs
            )
        ).toMap()

    /**
     * Column form of billFields: A holds the identity and L the sync time.
     */
    internal fun billToColumnMap(bill: BillEntity, identity: String, schoolScope: String, deviceId: String, nowMs: Long): Map<String, String> =
        billFields(bill, identity, schoolScope, deviceId, nowMs).toColumnMap()

    /**
     * Letters follow the map's iteration order, which zip(...).toMap() keeps as insertion order.
     * Example: the third value lands in column C. Values are written with toString, so true
     * becomes "true" and 0 becomes "0".
     */
    private fun Map<String, Any>.toColumnMap(): Map<String, String> =
        values.withIndex().associate { (index, value) -> ('A' + index).toString() to value.toString() }

    /**
     * The reverse of toColumnMap: column A gets the first field name, B the second, and so on, so
     * a sheet row can go through the same JSON parser as a server-action answer.
     */
    private fun CrudRow.columnsToJson(fields: List<String>): JSONObject =
        JSONObject().also { json -> fields.forEachIndexed { index, name -> json.put(name, valueOf(('A' + index).toString())) } }

    /**
     * Rows with no syncKey in column A give null.
     */
    internal fun CrudRow.toRemoteTransactionOrNull(): RemoteTransaction? = columnsToJson(TRANSACTION_FIELDS).toRemoteTransactionOrNull()

    /**
     * Rows missing a student in column E or a title in column F give null.
     */
    internal fun CrudRow.toRemoteBillOrNull(): RemoteBill? = columnsToJson(BILL_FIELDS).toRemoteBillOrNull()

    /** Null without a syncKey. */
    private fun JSONObject.toRemoteTransactionOrNull(): RemoteTransaction? {
        val syncKey = optString("syncKey").trim()
        if (syncKey.isBlank()) return null
        // The type is stored trimmed and uppercased, so " income" becomes INCOME in the record.
        val type = optString("type").trim().uppercase(Locale.ROOT)
        // Both detail fields fall back across the alternative keys of transactionSourceDetail and
        // transactionDestinationDetail; isDeleted follows the loose boolean rules, and operation
        // is uppercased like type.
        return RemoteTransaction(
            syncKey = syncKey,
            deviceId = optString("deviceId").trim(),
            monthKey = optString("monthKey").trim(),
            localId = optLong("localId", 0L),
            title = optString("title").trim(),
            amount = optLong("amount", 0L),
            category = optString("category").trim(),
            sourceDetail = transactionSourceDetail(type),
            destinationDetail = transactionDestinationDetail(type),
            inputByName = optString("inputByName").trim(),
            inputByUsername = optString("inputByUsername").trim(),
            inputByRole = optString("inputByRole").trim(),
            inputBySchoolId = optString("inputBySchoolId").trim(),
            type = type,
            timestamp = optLong("timestamp", 0L),
            isDeleted = optString("isDeleted").toBooleanLoose(),
            operation = optString("operation").trim().uppercase(Locale.ROOT),
            updatedAtMs = optLong("updatedAtMs", 0L)
        )
    }

    /** Null without a student or title; a paid time of 0 or less means unpaid. */
    private fun JSONObject.toRemoteBillOrNull(): RemoteBill? {
        val studentName = optString("studentName").trim()
        val billTitle = optString("billTitle").trim()
        if (studentName.isBlank() || billTitle.isBlank()) return null
        // A missing createdAt becomes 0.
        val createdAt = optLong("createdAt", 0L)
        val paidAt = optLong("paidAt", 0L).takeIf { it > 0L }
        // updatedAtMs falls back to paidAt and then createdAt when it is 0 or less. Example:
        // updatedAtMs 0, paidAt 900 and createdAt 500 give 900; with paidAt 0 as well they give
        // 500.
        return RemoteBill(
            billIdentity = optString("billIdentity").trim(),
            deviceId = optString("deviceId").trim(),
            monthKey = optString("monthKey").trim(),
            studentName = studentName,
            billTitle = billTitle,
            amount = optLong("amount", 0L),
            isPaid = optString("isPaid").toBooleanLoose(),
            createdAt = createdAt,
            paidAt = paidAt,
            updatedAtMs = optLong("updatedAtMs", 0L).takeIf { it > 0L } ?: (paidAt ?: createdAt)
        )
    }

    /**
     * Each group becomes an object with its title and its items as a string array.
     */
    internal fun templateGroupsToJson(groups: List<TemplateGroup>): JSONArray =
        JSONArray(groups.map { group -> JSONObject().put("title", group.title).put("items", stringListToJsonArray(group.items)) })

    internal fun stringListToJsonArray(items: List<String>): JSONArray = JSONArray(items)

    /** Groups without a title are dropped; unreadable text gives an empty list. */
    internal fun String.parseTemplateGroupsFromJson(): List<TemplateGroup> = runCatching {
        // Blank text is read as an empty array; a parse error anywhere gives an empty list for the
        // whole text, not just for the bad group.
        val array = JSONArray(ifBlank { "[]" })
        (0 until array.length()).mapNotNull { index ->
            val group = array.optJSONObject(index) ?: return@mapNotNull null
            val title = group.optString("title").trim()
            // Items go back through text into parseStringListFromJson, so they are trimmed, blank
            // ones vanish and a missing items array gives an empty list.
            if (title.isBlank()) null else TemplateGroup(title, group.optJSONArray("items")?.toString().orEmpty().parseStringListFromJson())
        }
    }.getOrDefault(emptyList())

    internal fun String.parseStringListFromJson(): List<String> = runCatching {
        // Items are trimmed and blank ones dropped; a non-string item becomes its text.
        val array = JSONArray(ifBlank { "[]" })
        (0 until array.length()).map { array.optString(it).trim() }.filter { it.isNotBlank() }
    }.getOrDefault(emptyList())

    // --- Server actions of domain endpoints ---

    internal suspend fun pushTransactionsWithServerAction(
        config: SyncConfig,
        activeSchoolId: String,
        monthKey: String,
        transactions: List<TransactionEntity>,
        deviceId: String
    ): Boolean {
        val rows = JSONArray()
        // A blank stored syncKey is replaced by one built from the device, month and local id.
        transactions.forEach { txn ->
            val syncKey = txn.syncKey.trim().ifBlank { buildTransactionSyncKey(deviceId, monthKey, txn.id) }
            // A transaction's own inputBySchoolId wins over the active school, so rows in one push
            // can carry different scopes while the payload's schoolId stays the active school.
            val schoolScope = resolveSchoolScope(activeSchoolId, txn.inputBySchoolId)
            // Rows are keyed by field name, and updatedAtMs is raised to at least the timestamp.
            // Example: updatedAtMs 0 with timestamp 1200 sends 1200.
            rows.put(JSONObject(transactionFields(txn, syncKey, schoolScope, deviceId, monthKey, txn.updatedAtMs.coerceAtLeast(txn.timestamp))))
        }
        val payload = JSONObject()
            .put("action", "pushTransactions")
            .put("schoolId", resolveSchoolScope(activeSchoolId))
            .put("deviceId", deviceId)
            .put("monthKey", monthKey)
            .put("transactions", rows)
        // Success means the server answered success; no per-row result is read.
        return postAction(config, payload) != null
    }

    /** Throws when the page cannot be read, so a failed pull is never taken for an empty one. */
    internal suspend fun pullTransactionsFromServerAction(
        config: SyncConfig,
        activeSchoolId: String,
        afterUpdatedAt: Long,
        safeLimit: Int
    ): PullResult {
        // The cursor goes out as afterUpdatedAt, and limit is sent unchanged.
        val payload = JSONObject()
            .put("action", "pullTransactions")
            .put("schoolId", resolveSchoolScope(activeSchoolId))
            .put("afterUpdatedAt", afterUpdatedAt)
            .put("limit", safeLimit)
        val json = postAction(config, payload) ?: throw IOException("pullTransactions failed")
        // A missing transactions array reads as an empty page, and entries without a syncKey are
        // dropped.
        val rows = json.optJSONArray("transactions") ?: JSONArray()
        // A missing nextCursor keeps the cursor passed in, a missing hasMore means no more pages,
        // and a missing resetAtMs is 0.
        return PullResult(
            transactions = (0 until rows.length()).mapNotNull { rows.optJSONObject(it)?.toRemoteTransactionOrNull() },
            nextCursor = json.optLong("nextCursor", afterUpdatedAt),
            hasMore = json.optBoolean("hasMore", false),
            resetAtMs = json.optLong("resetAtMs", 0L)
        )
    }

    /** The server's reset time, or null when it refused or could not be reached. */
    private suspend fun resetTransactionsWithServerAction(
        config: SyncConfig,
        schoolScope: String,
        requestedByUsername: String,
        requestedByRole: String,
        requestedBySchoolId: String
    ): Long? {
        // Requester fields are trimmed, and the reset scope is sent as schoolId.
        val payload = JSONObject()
            .put("action", "resetTransactions")
            .put("schoolId", schoolScope)
            .put("requestedByUsername", requestedByUsername.trim())
            .put("requestedByRole", requestedByRole.trim())
            .put("requestedBySchoolId", requestedBySchoolId.trim())
        // The auth token is chosen by the reset scope, which may differ from the active school.
        attachAuthToken(payload, schoolScope)
        // A missing or non-positive resetAtMs counts as failure, the same as a refused request.
        return postAction(config, payload)?.optLong("resetAtMs", 0L)?.takeIf { it > 0L }
    }

    internal suspend fun pushBillsWithServerAction(
        config: SyncConfig,
        activeSchoolId: String,
        bills: List<BillEntity>,
        deviceId: String
    ): Boolean {
        // Unlike transactions, bills have no per-record scope: every bill uses the active school.
        val schoolScope = resolveSchoolScope(activeSchoolId)
        // One timestamp serves the whole push, so every bill gets the same syncedAtMs.
        val nowMs = System.currentTimeMillis()
        val payload = JSONObject()
            .put("action", "pushBills")
            .put("schoolId", schoolScope)
            .put("deviceId", deviceId)
            .put("bills", JSONArray(bills.map { JSONObject(billFields(it, buildBillIdentity(it), schoolScope, deviceId, nowMs)) }))
        return postAction(config, payload) != null
    }

    /** Throws when the page cannot be read. */
    internal suspend fun pullBillsFromServerAction(
        config: SyncConfig,
        activeSchoolId: String,
        afterUpdatedAt: Long,
        safeLimit: Int
    ): PullBillResult {
        // Same paging request as pullTransactionsFromServerAction, for bills instead of
        // transactions.
        val payload = JSONObject()
            .put("action", "pullBills")
            .put("schoolId", resolveSchoolScope(activeSchoolId))
            .put("afterUpdatedAt", afterUpdatedAt)
            .put("limit", safeLimit)
        val json = postAction(config, payload) ?: throw IOException("pullBills failed")
        // Bills without a student or title are dropped, and a missing array gives an empty page.
        val rows = json.optJSONArray("bills") ?: JSONArray()
        // There is no resetAtMs here; the cursor and hasMore defaults match the transaction pull.
        return PullBillResult(
            bills = (0 until rows.length()).mapNotNull { rows.optJSONObject(it)?.toRemoteBillOrNull() },
            nextCursor = json.optLong("nextCursor", afterUpdatedAt),
            hasMore = json.optBoolean("hasMore", false)
        )
    }

    internal suspend fun pushMasterDataWithServerAction(
        config: SyncConfig,
        activeSchoolId: String,
        incomeGroups: List<TemplateGroup>,
        expenseGroups: List<TemplateGroup>,
        cashAccounts: List<String>,
        chipModel: TransactionChipModel
    ): Boolean {
        // The chip model is sent by its id; groups and cash accounts go as JSON arrays.
        val payload = JSONObject()
            .put("action", "pushMasterData")
            .put("schoolId", resolveSchoolScope(activeSchoolId))
            .put("incomeGroups", templateGroupsToJson(incomeGroups))
            .put("expenseGroups", templateGroupsToJson(expenseGroups))
            .put("cashAccounts", stringListToJsonArray(cashAccounts))
            .put("chipModel", chipModel.id)
        return postAction(config, payload) != null
    }

    /** Null when the action failed; an empty store comes back as empty lists. */
    internal suspend fun pullMasterDataFromServerAction(config: SyncConfig, activeSchoolId: String): RemoteMasterData? {
        val payload = JSONObject()
            .put("action", "pullMasterData")
            .put("schoolId", resolveSchoolScope(activeSchoolId))
        // A failed action gives null, while a successful answer with missing arrays gives empty
        // lists.
        val json = postAction(config, payload) ?: return null
        // Arrays pass through text into the lenient parsers, chipModel is trimmed, and updatedAt
        // is turned into text, with a missing value giving "0".
        return RemoteMasterData(
            incomeGroups = json.optJSONArray("incomeGroups")?.toString().orEmpty().parseTemplateGroupsFromJson(),
            expenseGroups = json.optJSONArray("expenseGroups")?.toString().orEmpty().parseTemplateGroupsFromJson(),
            cashAccounts = json.optJSONArray("cashAccounts")?.toString().orEmpty().parseStringListFromJson(),
            chipModel = json.optString("chipModel").trim(),
            updatedAt = json.optLong("updatedAt", 0L).toString()
        )
    }
}
