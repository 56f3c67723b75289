/*
 * Asks the directory server to issue a password-reset token with a single action request, and
 * falls back to a row lookup when that request gives no usable answer. A parsed reply is returned
 * unless its message reports an unsupported action. When the action-only endpoint is in use, the
 * function stops at that point with a cannot-connect failure. The lookup path only checks the
 * account and email, and always ends in a reset-email-unavailable failure without issuing a token.
 */
package com.quarario.app.data

import com.quarario.app.R

import org.json.JSONObject

suspend fun UserDirectoryClient.requestPasswordResetToken(schoolId: String, username: String, email: String): AuthActionResult? {
    val cleanedSchoolId = schoolId.trim()
    // The username is lowercased, so the same form goes both to the server and to the column C
    // lookup.
    val cleanedUsername = username.trim().lowercase()
    val cleanedEmail = email.trim()

    val actionOnlyPayload = JSONObject()
        .put("action", "requestPasswordResetToken")
        .put("schoolId", cleanedSchoolId)
        .put("username", cleanedUsername)
        .put("email", cleanedEmail)
    val directoryId = resolveDirectorySpreadsheetId()
    if (directoryId.isNotBlank()) {
        actionOnlyPayload.put("directorySpreadsheetId", directoryId)
    }
    val actionOnlyResponse = postJsonAndRead(actionOnlyPayload.toString())
    if (actionOnlyResponse?.isSuccessful == true) {
        val json = runCatching { JSONObject(actionOnlyResponse.body) }.getOrNull()
        if (json != null) {
            val message = json.optString("message")
            // A message containing "Unsupported action" in any case falls through to the fallback.
            // So do a missing reply, a non-success status and a body that is not valid JSON.
            if (!message.contains("Unsupported action", ignoreCase = true)) {
                return parseResetTokenActionResponse(json)
            }
        }
    }
    if (shouldUseActionOnlyEndpoint()) {
        return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
    }

    // Fallback identity-only CRUD: endpoint lama tidak menyediakan email reset.
    val identity = findFirstUserRow(
        mapOf(
            "A" to cleanedSchoolId,
            "C" to cleanedUsername
        )
    )
    // Returning null marks a failed lookup, which is kept apart from an account that simply does
    // not exist.
    if (!identity.isSuccess) return null
    val identityRow = identity.row ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_account_not_found))

    val registeredEmail = identityRow.valueOf("J").trim()
    if (!registeredEmail.equals(cleanedEmail, ignoreCase = true)) {
        return AuthActionResult(false, appContext.getString(R.string.auth_msg_email_invalid))
    }
    return AuthActionResult(
        false,
        appContext.getString(R.string.auth_msg_reset_email_unavailable)
    )
}
