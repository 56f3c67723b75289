/*
 * Sends a payroll action to each endpoint candidate built from the configured URL in turn, and
 * stops at the first successful reply. A missing reply, an HTTP failure or unparseable JSON moves
 * on to the next candidate. So does a reply whose message says the action is unsupported. Any
 * other failed reply is returned at once.
 */
package com.quarario.app.data

import com.quarario.app.data.GSheetSyncClient.SyncConfig
import org.json.JSONObject

internal suspend fun GSheetSyncClient.runPayrollAction(
    config: SyncConfig,
    payload: JSONObject,
): PayrollActionResult {
    val endpointCandidates = buildEndpointCandidates(config.endpointUrl)
    // Holds the most recent failure, so the caller gets it when every candidate fails.
    var lastFailed: PayrollActionResult? = null
    for (endpoint in endpointCandidates) {
        val response = postJsonAndRead(endpoint, payload.toString())
        if (response == null) {
            lastFailed = PayrollActionResult(false, "Tidak ada response dari server.")
            continue
        }
        if (!response.isSuccessful || response.body.isBlank()) {
            lastFailed = PayrollActionResult(false, "Request gagal (${response.statusCode}).")
            continue
        }
        val json = runCatching { JSONObject(response.body) }.getOrNull()
        if (json == null) {
            lastFailed = PayrollActionResult(false, "Format response tidak valid.")
            continue
        }
        val parsed = PayrollActionResult(
            success = json.optBoolean("success", false),
            message = json.optString("message").trim(),
            payload = json.toMap(),
        )
        if (parsed.success) return parsed
        lastFailed = parsed
        // Only an "unsupported" failure moves on to the next endpoint candidate.
        val msg = parsed.message.lowercase()
        val unsupported = msg.contains("unsupported action") ||
            msg.contains("unsupported") ||
            msg.contains("not supported")
        if (!unsupported) return parsed
    }
    // Reached only when no candidate returned early; an empty candidate list gives the generic
    // no-response failure.
    return lastFailed ?: PayrollActionResult(false, "Tidak ada response dari server.")
}
