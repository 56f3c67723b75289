// STAND-IN: the finance sync actions of the stand-in backend: each school scope's transaction rows
// (in TransactionStore), bills and master data as pushed, pulled back by an updatedAtMs cursor, and
// the transaction reset.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

object FinanceSyncActions {
    /** scope → the time of its last transaction reset. */
    private val resets = mutableMapOf<String, Long>()

    /** scope → bills by billIdentity. */
    private val bills = mutableMapOf<String, MutableMap<String, JSONObject>>()

    /** scope → {incomeGroups, expenseGroups, cashAccounts, chipModel, updatedAt}. */
    private val masterData = mutableMapOf<String, JSONObject>()

    fun register(actions: MutableMap<String, StubAction>) {
        actions["pushTransactions"] = handled(::pushTransactions)
        actions["pullTransactions"] = handled(::pullTransactions)
        actions["resetTransactions"] = handled(::resetTransactions)
        actions["pushBills"] = handled(::pushBills)
        actions["pullBills"] = handled(::pullBills)
        actions["pushMasterData"] = handled(::pushMasterData)
        actions["pullMasterData"] = handled(::pullMasterData)
    }

    /**
     * A row replaces the one the same device pushed under the same local id, as a sheet row would;
     * so another device's edit of a row is stored beside it under the same syncKey.
     */
    private fun pushTransactions(request: JSONObject): JSONObject {
        val scope = request.required("schoolId")
        val rows = request.arrayField("transactions").objects()
        for (row in rows) {
            val monthKey = row.optString("monthKey").trim().replace('-', '_').ifBlank { request.required("monthKey") }
            val stored = TransactionStore.monthRows(scope, monthKey)
            val index = stored.indexOfFirst { it.optString("deviceId") == row.optString("deviceId") && it.optLong("localId") == row.optLong("localId") }
            if (index >= 0) stored[index] = row.copy() else stored.add(row.copy())
        }
        return success("${rows.size} transaksi tersimpan.")
    }

    /** Rows newer than the cursor, oldest change first, one page of at most `limit`. */
    private fun page(rows: List<JSONObject>, request: JSONObject, key: String): JSONObject {
        val after = request.optLong("afterUpdatedAt", 0L)
        val limit = request.optInt("limit", 300).coerceIn(1, 1000)
        val newer = rows.filter { it.optLong("updatedAtMs") > after }.sortedBy { it.optLong("updatedAtMs") }
        val selected = newer.take(limit)
        return success()
            .put(key, selected.toJsonArray())
            .put("nextCursor", selected.maxOfOrNull { it.optLong("updatedAtMs") } ?: after)
            .put("hasMore", newer.size > selected.size)
    }

    private fun pullTransactions(request: JSONObject): JSONObject {
        val scope = request.required("schoolId")
        val rows = TransactionStore.rows[scope]?.values?.flatten().orEmpty()
        return page(rows, request, "transactions").put("resetAtMs", resets[scope] ?: 0L)
    }

    /** Needs the session of a user of the school; drops the school's rows and records the reset. */
    private fun resetTransactions(request: JSONObject): JSONObject {
        val scope = request.required("schoolId")
        UserDirectoryActions.requireSession(scope, request.optString("authToken"))
        TransactionStore.rows.remove(scope)
        val resetAtMs = System.currentTimeMillis()
        resets[scope] = resetAtMs
        return success("Semua transaksi sekolah dihapus.").put("resetAtMs", resetAtMs)
    }

    private fun pushBills(request: JSONObject): JSONObject {
        val stored = bills.getOrPut(request.required("schoolId")) { mutableMapOf() }
        val sent = request.arrayField("bills").objects().filter { it.optString("billIdentity").isNotBlank() }
        sent.forEach { stored[it.optString("billIdentity")] = it.copy() }
        return success("${sent.size} tagihan tersimpan.")
    }

    private fun pullBills(request: JSONObject): JSONObject =
        page(bills[request.required("schoolId")]?.values?.toList().orEmpty(), request, "bills")

    private fun pushMasterData(request: JSONObject): JSONObject {
        masterData[request.required("schoolId")] = JSONObject()
            .put("incomeGroups", request.arrayField("incomeGroups"))
            .put("expenseGroups", request.arrayField("expenseGroups"))
            .put("cashAccounts", request.arrayField("cashAccounts"))
            .put("chipModel", request.optString("chipModel").trim())
            .put("updatedAt", System.currentTimeMillis())
        return success("Data master tersimpan.")
    }

    /** Empty lists while nothing was pushed. */
    private fun pullMasterData(request: JSONObject): JSONObject {
        val stored = masterData[request.required("schoolId")]?.copy() ?: JSONObject()
            .put("incomeGroups", JSONArray()).put("expenseGroups", JSONArray()).put("cashAccounts", JSONArray())
            .put("chipModel", "").put("updatedAt", 0L)
        val answer = success()
        stored.keys().forEach { answer.put(it, stored.get(it)) }
        return answer
    }
}
