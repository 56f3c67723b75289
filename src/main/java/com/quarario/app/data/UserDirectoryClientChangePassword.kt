/*
 * Changes a user's password by first posting a changePassword action to the directory endpoint
 * and, if the server answers that the action is unsupported, by checking and rewriting the user's
 * row directly. The school id, username and both passwords are trimmed, and the username is
 * lowercased, before either path uses them. The fallback finds the row by school id and username,
 * compares column F with the current password, then writes the new password and a timestamp in one
 * row update. Null means the row lookup or the update failed, as distinct from a failure result
 * with a message.
 */
package com.quarario.app.data

import com.quarario.app.R
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun UserDirectoryClient.changePassword(
    schoolId: String,
    username: String,
    currentPassword: String,
    newPassword: String
): AuthActionResult? = withContext(Dispatchers.IO) {
    val normalizedSchoolId = schoolId.trim()
    // Lowercasing with Locale.ROOT keeps the same username from producing different keys on
    // devices with locales that case letters differently.
    val normalizedUsername = username.trim().lowercase(Locale.ROOT)
    val normalizedCurrentPassword = currentPassword.trim()
    val normalizedNewPassword = newPassword.trim()

    val body = JSONObject()
        .put("action", "changePassword")
        .put("schoolId", normalizedSchoolId)
        .put("username", normalizedUsername)
        .put("currentPassword", normalizedCurrentPassword)
        .put("newPassword", normalizedNewPassword)
    // The directory spreadsheet id is added only when non-blank, so a blank id leaves the field
    // out of the request entirely.
    val spreadsheetId = resolveDirectorySpreadsheetId()
    if (spreadsheetId.isNotBlank()) {
        body.put("directorySpreadsheetId", spreadsheetId)
    }

    val actionOnlyResponse = postJsonAndRead(body.toString())
    // A null response, an unsuccessful one or a body that is not a JSON object falls through to
    // the direct path below instead of being returned.
    if (actionOnlyResponse != null && actionOnlyResponse.isSuccessful) {
        val parsed = runCatching { JSONObject(actionOnlyResponse.body) }.getOrNull()
        if (parsed != null) {
            val messageText = parsed.optString("message")
            // Only a message containing "Unsupported action", in any case, counts as the server
            // lacking this action; any other parsed reply, success or failure, is returned as the
            // result.
            if (!messageText.contains("Unsupported action", ignoreCase = true)) {
                val success = parsed.optBoolean("success", false)
                    // A blank server message is replaced by the generic localized success or
                    // failure text that matches the success flag.
                    val message = parsed.optString("message").ifBlank {
                    if (parsed.optBoolean("success", false)) {
                        appContext.getString(R.string.common_msg_success)
                    } else {
                        appContext.getString(R.string.common_msg_failed)
                    }
                }
                return@withContext AuthActionResult(
                    success = success,
                    message = message
                )
            }
        }
    }

    // When only the action endpoint may be used, no direct row edit is attempted, and the user
    // gets a cannot-connect message.
    if (shouldUseActionOnlyEndpoint()) {
            return@withContext AuthActionResult(
                success = false,
                message = appContext.getString(R.string.auth_msg_cannot_connect_user)
            )
    }

    // The endpoint does not support the action: check and update the user row directly.
    val foundUser = findFirstUserRow(
        mapOf(
            "A" to normalizedSchoolId,
            "C" to normalizedUsername
        )
    )
    // A failed lookup yields null, while a lookup that succeeds with no matching row yields the
    // account-not-found result below.
    if (!foundUser.isSuccess) {
        return@withContext null
    }

    val user = foundUser.row
        ?: return@withContext AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_account_not_found)
        )

    // Column F holds the stored password; it is trimmed and compared through isPasswordMatch, not
    // by plain equality.
    val existingPassword = user.valueOf("F").trim()
    if (!isPasswordMatch(existingPassword, normalizedCurrentPassword)) {
        return@withContext AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_wrong_password)
        )
    }

    // Column O receives the current epoch time in milliseconds as a decimal string.
    val nowValue = System.currentTimeMillis().toString()
    // The new password passes through normalizeStoredPassword before it is written, so it is not
    // stored as typed.
    val updated = crudUpdateByRow(
        row = user.row,
        fields = mapOf(
            "F" to normalizeStoredPassword(normalizedNewPassword),
            "O" to nowValue
        )
    )

    // A failed write returns null rather than a failure message.
    if (!updated) {
        return@withContext null
    }

    AuthActionResult(
        success = true,
        message = appContext.getString(R.string.auth_msg_password_changed_success)
    )
}
