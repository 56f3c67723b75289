/*
 * Posts a JSON payload once to the configured endpoint and wraps the reply in a
 * BusinessRawActionResult. A missing reply, an HTTP failure, a blank body or an unparseable body
 * each give a false result with a fixed message.
 */
package com.quarario.app.data

import com.quarario.app.data.GSheetSyncClient.SyncConfig
import org.json.JSONObject

internal suspend fun GSheetSyncClient.runBusinessAction(
    config: SyncConfig,
    payload: JSONObject,
): BusinessRawActionResult {
    val response = postJsonAndRead(config.endpointUrl, payload.toString())
        ?: return BusinessRawActionResult(false, "Tidak ada response dari server.")
    if (!response.isSuccessful || response.body.isBlank()) {
        return BusinessRawActionResult(false, "Request gagal (${response.statusCode}).")
    }
    val json = runCatching { JSONObject(response.body) }.getOrElse {
        return BusinessRawActionResult(false, "Format response tidak valid.")
    }
    // A missing success key counts as failure, and a missing message becomes an empty string.
    return BusinessRawActionResult(
        success = json.optBoolean("success", false),
        message = json.optString("message").trim(),
        json = json,
    )
}
