/*
 * Converts finance backup snapshots to and from a JSON string. createSnapshot stamps the format
 * version and export time onto the given lists. encode writes each list through a per-type helper,
 * and decode reads the same keys back through matching parse helpers. Decoding is lenient per row:
 * incomplete rows are dropped, strings are trimmed and name lists lose case-insensitive
 * duplicates. Unparsable text, or a missing or non-positive formatVersion, makes the whole decode
 * return null.
 */
package com.quarario.app.data

import org.json.JSONArray
import org.json.JSONObject

object FinanceBackupCodec {
    /**
     * Written into every snapshot made by createSnapshot; decode accepts any positive version, not
     * only this one.
     */
    private const val CURRENT_FORMAT_VERSION = 1

    /**
     * Lists are stored as given; only formatVersion and exportedAtMs, read from the system clock
     * in milliseconds, are filled in here.
     */
    fun createSnapshot(
        activeMonthKey: String,
        transactions: List<FinanceBackupTransaction>,
        bills: List<FinanceBackupBill>,
        incomeGroups: List<TemplateGroup>,
        expenseGroups: List<TemplateGroup>,
        cashAccounts: List<String>
    ): FinanceBackupSnapshot {
        return FinanceBackupSnapshot(
            formatVersion = CURRENT_FORMAT_VERSION,
            exportedAtMs = System.currentTimeMillis(),
            activeMonthKey = activeMonthKey,
            transactions = transactions,
            bills = bills,
            incomeGroups = incomeGroups,
            expenseGroups = expenseGroups,
            cashAccounts = cashAccounts
        )
    }

    /**
     * Key names here must match the ones decode reads; a renamed key would come back as its
     * default value or an empty list.
     */
    fun encode(snapshot: FinanceBackupSnapshot): String {
        val root = JSONObject()
        root.put("formatVersion", snapshot.formatVersion)
        root.put("exportedAtMs", snapshot.exportedAtMs)
        root.put("activeMonthKey", snapshot.activeMonthKey)
        root.put("transactions", transactionsToJson(snapshot.transactions))
        root.put("bills", billsToJson(snapshot.bills))
        root.put("incomeGroups", groupsToJson(snapshot.incomeGroups))
        root.put("expenseGroups", groupsToJson(snapshot.expenseGroups))
        root.put("cashAccounts", stringsToJson(snapshot.cashAccounts))
        return root.toString()
    }

    /**
     * Returns null when raw is not a JSON object or formatVersion is missing, zero or negative,
     * and runCatching turns any exception into null. Missing arrays become empty lists, and a
     * missing exportedAtMs becomes 0.
     */
    fun decode(raw: String): FinanceBackupSnapshot? {
        return runCatching {
            val root = JSONObject(raw)
            val formatVersion = root.optInt("formatVersion", 0)
            // runCatching is inline, so this return leaves decode itself with null rather than
            // building a snapshot.
            if (formatVersion <= 0) return null
            FinanceBackupSnapshot(
                formatVersion = formatVersion,
                exportedAtMs = root.optLong("exportedAtMs", 0L),
                activeMonthKey = root.optString("activeMonthKey").trim(),
                transactions = parseTransactions(root.optJSONArray("transactions")),
                bills = parseBills(root.optJSONArray("bills")),
                incomeGroups = parseGroups(root.optJSONArray("incomeGroups")),
                expenseGroups = parseGroups(root.optJSONArray("expenseGroups")),
                cashAccounts = parseStringList(root.optJSONArray("cashAccounts"))
            )
        }.getOrNull()
    }

    /**
     * Writes every transaction field under its own key with no filtering; parseTransactions later
     * drops rows with a blank title or non-positive amount.
     */
    private fun transactionsToJson(transactions: List<FinanceBackupTransaction>): JSONArray {
        val list = JSONArray()
        transactions.forEach { tx ->
            list.put(
                JSONObject()
                    .put("syncKey", tx.syncKey)
                    .put("title", tx.title)
                    .put("amount", tx.amount)
                    .put("category", tx.category)
                    .put("sourceDetail", tx.sourceDetail)
                    .put("destinationDetail", tx.destinationDetail)
                    .put("inputByName", tx.inputByName)
                    .put("inputByUsername", tx.inputByUsername)
                    .put("inputByRole", tx.inputByRole)
                    .put("inputBySchoolId", tx.inputBySchoolId)
                    .put("type", tx.type)
                    .put("timestamp", tx.timestamp)
                    .put("monthKey", tx.monthKey)
            )
        }
        return list
    }

    /**
     * A null paidAt is written as 0, which parseBills turns back into null, so bills without a
     * paid time survive the round trip.
     */
    private fun billsToJson(bills: List<FinanceBackupBill>): JSONArray {
        val list = JSONArray()
        bills.forEach { bill ->
            list.put(
                JSONObject()
                    .put("studentName", bill.studentName)
                    .put("billTitle", bill.billTitle)
                    .put("amount", bill.amount)
                    .put("createdAt", bill.createdAt)
                    .put("isPaid", bill.isPaid)
                    .put("paidAt", bill.paidAt ?: 0L)
            )
        }
        return list
    }

    /**
     * Each group becomes an object holding its title and its items as a string array; duplicate
     * titles are written as they are and filtered only on decode.
     */
    private fun groupsToJson(groups: List<TemplateGroup>): JSONArray {
        val list = JSONArray()
        groups.forEach { group ->
            list.put(
                JSONObject()
                    .put("title", group.title)
                    .put("items", stringsToJson(group.items))
            )
        }
        return list
    }

    /**
     * Copies strings in order with no trimming or dedup; parseStringList does that on the way
     * back.
     */
    private fun stringsToJson(values: List<String>): JSONArray {
        val list = JSONArray()
        values.forEach { list.put(it) }
        return list
    }

    /**
     * Entries that are not JSON objects are skipped. A missing amount or timestamp reads as 0, and
     * missing text fields read as empty strings before trimming.
     */
    private fun parseTransactions(raw: JSONArray?): List<FinanceBackupTransaction> {
        if (raw == null) return emptyList()
        val list = mutableListOf<FinanceBackupTransaction>()
        for (index in 0 until raw.length()) {
            val row = raw.optJSONObject(index) ?: continue
            val title = row.optString("title").trim()
            val amount = row.optLong("amount", 0L)
            // The raw type text goes through TransactionType.fromRaw and is stored as the
            // resulting constant's name.
            val type = TransactionType.fromRaw(row.optString("type")).name
            val monthKey = row.optString("monthKey").trim()
            val timestamp = row.optLong("timestamp", 0L)
            // Rows are kept only with a non-blank title and a positive amount; amount 0 or title "
            // " drops the row, while a zero timestamp or blank monthKey is kept.
            if (title.isBlank() || amount <= 0L) continue
            list.add(
                FinanceBackupTransaction(
                    syncKey = row.optString("syncKey").trim(),
                    title = title,
                    amount = amount,
                    category = row.optString("category").trim(),
                    sourceDetail = row.optString("sourceDetail").trim(),
                    destinationDetail = row.optString("destinationDetail").trim(),
                    inputByName = row.optString("inputByName").trim(),
                    inputByUsername = row.optString("inputByUsername").trim(),
                    inputByRole = row.optString("inputByRole").trim(),
                    inputBySchoolId = row.optString("inputBySchoolId").trim(),
                    type = type,
                    timestamp = timestamp,
                    monthKey = monthKey
                )
            )
        }
        return list
    }

    /**
     * Bills without a student name, a title, a positive amount or a positive createdAt are
     * dropped; isPaid defaults to false when absent.
     */
    private fun parseBills(raw: JSONArray?): List<FinanceBackupBill> {
        if (raw == null) return emptyList()
        val list = mutableListOf<FinanceBackupBill>()
        for (index in 0 until raw.length()) {
            val row = raw.optJSONObject(index) ?: continue
            val studentName = row.optString("studentName").trim()
            val billTitle = row.optString("billTitle").trim()
            val amount = row.optLong("amount", 0L)
            val createdAt = row.optLong("createdAt", 0L)
            if (studentName.isBlank() || billTitle.isBlank() || amount <= 0L || createdAt <= 0L) continue
            // A paidAt of zero or below becomes null (0 -> null, 1700 -> 1700). isPaid is read
            // separately, so a paid bill can still have a null paidAt.
            val paidAt = row.optLong("paidAt", 0L).takeIf { it > 0L }
            list.add(
                FinanceBackupBill(
                    studentName = studentName,
                    billTitle = billTitle,
                    amount = amount,
                    createdAt = createdAt,
                    isPaid = row.optBoolean("isPaid", false),
                    paidAt = paidAt
                )
            )
        }
        return list
    }

    private fun parseGroups(raw: JSONArray?): List<TemplateGroup> {
        if (raw == null) return emptyList()
        val list = mutableListOf<TemplateGroup>()
        for (index in 0 until raw.length()) {
            val row = raw.optJSONObject(index) ?: continue
            val title = row.optString("title").trim()
            if (title.isBlank()) continue
            // Titles are unique ignoring case and the first wins: for "Fees" then "fees", only the
            // first group and its items are kept, with no merging.
            if (list.any { it.title.equals(title, ignoreCase = true) }) continue
            list.add(TemplateGroup(title = title, items = parseStringList(row.optJSONArray("items"))))
        }
        return list
    }

    private fun parseStringList(raw: JSONArray?): List<String> {
        if (raw == null) return emptyList()
        val list = mutableListOf<String>()
        for (index in 0 until raw.length()) {
            val value = raw.optString(index).trim()
            if (value.isBlank()) continue
            // Keeps the first spelling of each case-insensitive duplicate, so ["Cash", " cash ",
            // ""] becomes ["Cash"].
            if (list.none { it.equals(value, ignoreCase = true) }) {
                list.add(value)
            }
        }
        return list
    }
}
