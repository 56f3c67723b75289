// STAND-IN: the transaction rows the stand-in backend holds, and its repairLargeTransactions
// action, which deletes rows that share a syncKey, keeping the newest.
package com.quarario.stub

import org.json.JSONArray
import org.json.JSONObject

/**
 * Transaction rows as the clients send them (syncKey, monthKey, updatedAtMs, ...), per school
 * scope and month key ("YYYY_MM"). The transaction push action fills it.
 */
object TransactionStore {
    val rows = mutableMapOf<String, MutableMap<String, MutableList<JSONObject>>>()

    fun monthRows(scope: String, monthKey: String): MutableList<JSONObject> =
        rows.getOrPut(scope) { mutableMapOf() }.getOrPut(monthKey) { mutableListOf() }
}

object TransactionRepairActions {
    fun register(actions: MutableMap<String, StubAction>) {
        actions["repairLargeTransactions"] = handled(::repair)
    }

    private fun repair(request: JSONObject): JSONObject {
        val requestedBySchoolId = request.required("requestedBySchoolId")
        // The client attaches the token stored for requestedBySchoolId.
        UserDirectoryActions.requireSession(requestedBySchoolId, request.optString("authToken"))
        val scope = request.optString("schoolId").trim().ifBlank { requestedBySchoolId }
        val monthKeys = request.arrayField("monthKeys").let { keys ->
            (0 until keys.length()).map { keys.optString(it).trim() }.filter { it.isNotBlank() }.distinct()
        }
        var scannedRows = 0
        var duplicateGroups = 0
        var deletedRows = 0
        for (monthKey in monthKeys) {
            val rows = TransactionStore.rows[scope]?.get(monthKey) ?: continue
            scannedRows += rows.size
            val groups = rows.filter { it.optString("syncKey").isNotBlank() }
                .groupBy { it.optString("syncKey") }
                .values.filter { it.size > 1 }
            duplicateGroups += groups.size
            // The newest row of each group stays; of equally new rows, the last stored.
            val dropped = groups.flatMap { group ->
                val keep = group.last { row -> row.optLong("updatedAtMs") == group.maxOf { it.optLong("updatedAtMs") } }
                group.filter { it !== keep }
            }
            rows.removeAll { row -> dropped.any { it === row } }
            deletedRows += dropped.size
        }
        return success("Perbaikan transaksi selesai: $deletedRows baris duplikat dihapus.")
            .put("deletedRows", deletedRows)
            .put("duplicateGroups", duplicateGroups)
            .put("scannedRows", scannedRows)
            .put("monthKeys", JSONArray(monthKeys))
    }
}
