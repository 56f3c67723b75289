/*
 * Asks the directory endpoint to issue a password reset token for a user on a super user's behalf.
 * Blank inputs are rejected locally before any request is made. The request carries an auth token
 * for the school, and a JSON reply is parsed by parseResetTokenActionResponse. A body that is not
 * JSON goes to the generic parseActionResponse instead.
 */
package com.quarario.app.data

import com.quarario.app.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun UserDirectoryClient.issuePasswordResetTokenBySuperUser(
    schoolId: String,
    username: String,
    requestedByUsername: String
): AuthActionResult? = withContext(Dispatchers.IO) {
    val normalizedSchoolId = schoolId.trim()
    val normalizedTargetUsername = username.trim().lowercase(Locale.ROOT)
    val normalizedRequestedByUsername = requestedByUsername.trim().lowercase(Locale.ROOT)

    // The check runs after trimming, so whitespace-only values such as " " for the school id count
    // as missing.
    if (normalizedSchoolId.isBlank() || normalizedTargetUsername.isBlank() || normalizedRequestedByUsername.isBlank()) {
        return@withContext AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_user_data_incomplete)
        )
    }

    val body = JSONObject()
        .put("action", "issuePasswordResetTokenBySuperUser")
        .put("schoolId", normalizedSchoolId)
        .put("username", normalizedTargetUsername)
        .put("requestedByUsername", normalizedRequestedByUsername)
    val spreadsheetId = resolveDirectorySpreadsheetId()
    if (spreadsheetId.isNotBlank()) {
        body.put("directorySpreadsheetId", spreadsheetId)
    }
    // The token is tied to the trimmed school id, the same value sent in the body.
    attachAuthToken(body, normalizedSchoolId)

    val response = postJsonAndRead(body.toString()) ?: return@withContext null
    val parsed = runCatching { JSONObject(response.body) }.getOrNull()
    // A body that fails to parse as a JSON object falls back to the generic action parser rather
    // than producing null.
    if (parsed == null) {
        return@withContext parseActionResponse(response)
    }

    parseResetTokenActionResponse(parsed)
}
