/*
 * Completes a password reset by sending the token and new password to the server. If the server
 * gives no usable reply, it edits the user row directly. That row must hold a non-blank token
 * equal to the one supplied. Null means the lookup or the write itself failed, as opposed to a
 * rejected reset.
 */
package com.quarario.app.data

import com.quarario.app.R

import org.json.JSONObject

suspend fun UserDirectoryClient.resetPasswordWithToken(
    schoolId: String,
    username: String,
    token: String,
    newPassword: String
): AuthActionResult? {
    val cleanedSchoolId = schoolId.trim()
    val cleanedUsername = username.trim().lowercase()
    val cleanedToken = token.trim()
    // The new password is trimmed, so leading and trailing spaces never become part of it.
    val cleanedNewPassword = newPassword.trim()

    val payload = JSONObject()
        .put("action", "resetPasswordWithToken")
        .put("schoolId", cleanedSchoolId)
        .put("username", cleanedUsername)
        .put("token", cleanedToken)
        .put("newPassword", cleanedNewPassword)
    val directoryId = resolveDirectorySpreadsheetId()
    if (directoryId.isNotBlank()) {
        payload.put("directorySpreadsheetId", directoryId)
    }
    val response = postJsonAndRead(payload.toString())
    if (response?.isSuccessful == true) {
        val json = runCatching { JSONObject(response.body) }.getOrNull()
        if (json != null) {
            val message = json.optString("message")
            if (!message.contains("Unsupported action", ignoreCase = true)) {
                return AuthActionResult(
                    json.optBoolean("success", false),
                    json.optString("message").ifBlank {
                        if (json.optBoolean("success", false)) appContext.getString(R.string.common_msg_success) else appContext.getString(R.string.common_msg_failed)
                    }
                )
            }
        }
    }
    if (shouldUseActionOnlyEndpoint()) {
        return AuthActionResult(false, appContext.getString(R.string.auth_msg_cannot_connect_user))
    }

    // Fallback aman berbasis CRUD: validasi token reset lalu ganti password dan bersihkan token.
    val identity = findFirstUserRow(
        mapOf(
            "A" to cleanedSchoolId,
            "C" to cleanedUsername
        )
    )
    if (!identity.isSuccess) return null
    val row = identity.row ?: return AuthActionResult(false, appContext.getString(R.string.auth_msg_account_not_found))

    val tokenStored = row.valueOf("P").trim()
    // A blank stored token is rejected even when the supplied token is also blank, so an account
    // with no pending reset cannot be reset with an empty token.
    if (tokenStored.isBlank() || tokenStored != cleanedToken) {
        return AuthActionResult(false, appContext.getString(R.string.common_msg_failed))
    }

    // Blanking P in the same write as the new password means a token that has been used fails the
    // check above on any later attempt.
    val ok = crudUpdateByRow(
        row = row.row,
        fields = mapOf(
            "F" to normalizeStoredPassword(cleanedNewPassword),
            "P" to "",
            "Q" to "",
            "O" to System.currentTimeMillis().toString()
        )
    )
    return if (ok) {
        AuthActionResult(true, appContext.getString(R.string.common_msg_success))
    } else {
        null
    }
}
