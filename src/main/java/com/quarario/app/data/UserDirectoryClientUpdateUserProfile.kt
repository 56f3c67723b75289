/*
 * Saves a user's name, contact details and photo, first through the updateUserProfile action and,
 * when the server does not know that action, by writing the user's sheet row directly. Any action
 * reply is returned unless its message contains Unsupported action. On an action-only endpoint
 * there is no fallback, and the transport error becomes the failure detail. Otherwise the row is
 * found by school id and username, and the profile columns plus a timestamp are overwritten.
 */
package com.quarario.app.data

import com.quarario.app.R
import org.json.JSONObject

internal suspend fun UserDirectoryClient.updateUserProfileRequest(
    schoolId: String,
    username: String,
    fullName: String,
    photoBase64: String,
    phoneNumber: String,
    email: String,
    address: String
): AuthActionResult {
    val normalizedSchoolId = schoolId.trim()
    val normalizedUsername = username.trim().lowercase()
    // Both values are needed for the action and for the row filter, so nothing is sent when either
    // is blank.
    if (normalizedSchoolId.isBlank() || normalizedUsername.isBlank()) {
        return AuthActionResult(false, appContext.getString(R.string.auth_msg_user_data_incomplete))
    }

    val payloadRoot = JSONObject()
        .put("action", "updateUserProfile")
        .put("schoolId", normalizedSchoolId)
        .put("username", normalizedUsername)
        .put("fullName", fullName.trim())
        .put("photoBase64", photoBase64.trim())
        .put("phoneNumber", phoneNumber.trim())
        .put("email", email.trim())
        .put("address", address.trim())
    val directorySpreadsheetId = resolveDirectorySpreadsheetId()
    if (directorySpreadsheetId.isNotBlank()) {
        payloadRoot.put("directorySpreadsheetId", directorySpreadsheetId)
    }
    attachAuthToken(payloadRoot, normalizedSchoolId)

    // errorSummary is kept for each later failure message, so a transport error is still shown if
    // the fallback also fails.
    val endpointAttempt = postJsonAndReadDetailed(payloadRoot.toString())
    // A null response skips straight to the fallback checks, while any parsed reply, success or
    // failure, ends here unless it reports the action as unsupported.
    if (endpointAttempt.response != null) {
        val parsed = parseActionResponse(endpointAttempt.response)
        if (!parsed.message.contains("Unsupported action", ignoreCase = true)) {
            return parsed
        }
    }

    if (shouldUseActionOnlyEndpoint()) {
        val detail = endpointAttempt.errorSummary.ifBlank {
            appContext.getString(R.string.auth_msg_user_response_invalid)
        }
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $detail"
        )
    }

    // The filter uses the same normalised lowercase username that was sent to the action.
    val lookup = findFirstUserRow(
        filters = mapOf(
            "A" to normalizedSchoolId,
            "C" to normalizedUsername
        )
    )
    if (!lookup.isSuccess) {
        val detail = endpointAttempt.errorSummary.ifBlank { "endpoint user tidak merespons." }
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $detail"
        )
    }

    // A lookup that worked but matched no row means the account does not exist, not that the
    // connection failed.
    val row = lookup.row ?: return AuthActionResult(
        success = false,
        message = appContext.getString(R.string.auth_msg_account_not_found)
    )
    // Epoch milliseconds as text, written to column O together with the new profile values.
    val now = System.currentTimeMillis().toString()

    val updated = crudUpdateByRow(
        row = row.row,
        fields = mapOf(
            "D" to fullName.trim(),
            "E" to photoBase64.trim(),
            "I" to phoneNumber.trim(),
            "J" to email.trim(),
            "K" to address.trim(),
            "O" to now
        )
    )

    return if (updated) {
        AuthActionResult(true, appContext.getString(R.string.common_msg_success))
    } else {
        val detail = endpointAttempt.errorSummary.ifBlank { "gagal menulis fallback CRUD." }
        AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $detail"
        )
    }
}
