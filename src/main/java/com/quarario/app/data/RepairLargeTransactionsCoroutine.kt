/*
 * Asks every push endpoint in turn to run a server-side repair of large transactions for the given
 * month keys, and folds the replies into one RepairLargeTransactionsResult. Each request is a JSON
 * POST carrying the requester fields and scope, with an auth token added by the client. A missing,
 * failed, unparseable or rejected reply from any target ends the whole run with null.
 */
package com.quarario.app.data

import com.quarario.app.util.AppLogger
import org.json.JSONArray
import org.json.JSONObject

internal class RepairLargeTransactionsCoroutine(
    private val normalizedMonthKeys: List<String>,
    private val targets: GSheetSyncClient.ResolvedSyncTargets,
    private val requestedByUsername: String,
    private val requestedByRole: String,
    private val requestedBySchoolId: String,
    private val activeSchoolId: String,
    private val client: GSheetSyncClient
) {

    /**
     * Returns null as soon as one target fails, which discards any counts already gathered from
     * earlier targets. With no push targets the loop is skipped, and the result holds zero counts
     * and the requested month keys.
     */
    suspend operator fun invoke(): RepairLargeTransactionsResult? {
        // Counters keep the largest value reported by any push target
        var deletedRowsMax = 0
        var duplicateGroupsMax = 0
        var scannedRowsMax = 0
        var processedMonthKeys: List<String> = normalizedMonthKeys

        targets.pushTargets.forEach { target ->
            val effectiveSchoolId = requestedBySchoolId.trim().ifBlank { activeSchoolId }
            val endpoint = target.endpointUrl
            val payload = JSONObject()
                .put("action", "repairLargeTransactions")
                .put("requestedByUsername", requestedByUsername.trim())
                .put("requestedByRole", requestedByRole.trim())
                .put("requestedBySchoolId", effectiveSchoolId)
                .put("monthKeys", JSONArray(normalizedMonthKeys))
            if (target.spreadsheetId.isNotBlank()) {
                payload.put("spreadsheetId", target.spreadsheetId)
            }
            if (activeSchoolId.isNotBlank()) {
                payload.put("schoolId", activeSchoolId)
            }
            // The token must be added before the payload is serialized on the next call, or the
            // request goes out without it.
            client.attachAuthToken(payload, effectiveSchoolId)

            val postResp = client.postJsonAndRead(endpoint, payload.toString())
            if (postResp == null) {
                AppLogger.w("GSheetSyncClient", "repairLargeTransactions failed: no response endpoint=${endpoint.take(80)}")
                return null
            }
            // A non-success status or a blank body counts as failure, and only the status code
            // feeds the failure type.
            if (!postResp.isSuccessful || postResp.body.isBlank()) {
                val type = classifySyncFailure(postResp.statusCode, null)
                AppLogger.w(
                    "GSheetSyncClient",
                    "repairLargeTransactions failed type=$type status=${postResp.statusCode} endpoint=${endpoint.take(80)} body=${postResp.body.take(200)}"
                )
                return null
            }

            val json = try {
                JSONObject(postResp.body)
            } catch (t: Throwable) {
                AppLogger.w(
                    "GSheetSyncClient",
                    "repairLargeTransactions failed: response is not valid JSON endpoint=${endpoint.take(80)} body=${postResp.body.take(200)}",
                    t
                )
                return null
            }
            // A reply without a success flag counts as rejected.
            if (!json.optBoolean("success", false)) {
                AppLogger.w(
                    "GSheetSyncClient",
                    "repairLargeTransactions rejected by server endpoint=${endpoint.take(80)} message=${json.optString("message").trim()}"
                )
                return null
            }

            // These are maxima, not sums: if one target reports 3 deleted rows and the next
            // reports 5, the result holds 5. Missing fields count as 0.
            deletedRowsMax = maxOf(deletedRowsMax, json.optInt("deletedRows", 0))
            duplicateGroupsMax = maxOf(duplicateGroupsMax, json.optInt("duplicateGroups", 0))
            scannedRowsMax = maxOf(scannedRowsMax, json.optInt("scannedRows", 0))

            val returnedMonthKeys = buildList {
                val ja = json.optJSONArray("monthKeys")
                if (ja != null) {
                    for (i in 0 until ja.length()) {
                        val key = ja.optString(i).trim()
                        // Blank entries and keys that do not match MONTH_KEY_REGEX are dropped.
                        if (key.isNotBlank() && GSheetSyncClient.MONTH_KEY_REGEX.matches(key)) add(key)
                    }
                }
            }
            // Server-reported month keys replace the requested ones when present
            if (returnedMonthKeys.isNotEmpty()) processedMonthKeys = returnedMonthKeys.distinct()
        }

        return RepairLargeTransactionsResult(
            deletedRows = deletedRowsMax,
            duplicateGroups = duplicateGroupsMax,
            scannedRows = scannedRowsMax,
            monthKeys = processedMonthKeys
        )
    }
}
