/*
 * Logs a user into the directory by trimming the inputs, lowercasing the username, posting a
 * "loginUser" JSON action and mapping the reply to a UserDirectoryLoginResult. A missing response,
 * a non-successful status or an unparsable body returns null, while a server rejection or
 * incomplete data returns a result with success false.
 */
package com.quarario.app.data

import com.quarario.app.R

import org.json.JSONObject

internal suspend fun UserDirectoryClient.loginUserBody(
    schoolId: String,
    username: String,
    password: String
): UserDirectoryLoginResult? {
    val cleanSchoolId = schoolId.trim()
    // The username is matched case-insensitively, so " Admin " is sent as "admin".
    val cleanUsername = username.trim().lowercase()
    val cleanPassword = password.trim()
    // The check runs after trimming, so a whitespace-only password counts as missing and no
    // request is sent.
    if (cleanSchoolId.isBlank() || cleanUsername.isBlank() || cleanPassword.isBlank()) {
        return UserDirectoryLoginResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_user_data_incomplete)
        )
    }

    val payload = JSONObject()
        .put("action", "loginUser")
        .put("schoolId", cleanSchoolId)
        .put("username", cleanUsername)
        .put("password", cleanPassword)
    val directorySpreadsheetId = resolveDirectorySpreadsheetId()
    // The key is left out of the payload entirely when the resolved id is blank.
    if (directorySpreadsheetId.isNotBlank()) {
        payload.put(
            "directorySpreadsheetId",
            directorySpreadsheetId
        )
    }

    // A missing or failed HTTP response yields null rather than a failure result.
    val response = postJsonAndRead(payload.toString()) ?: return null
    if (!response.isSuccessful) return null

    val json = runCatching { JSONObject(response.body) }.getOrNull() ?: return null
    // A reply with no "success" key counts as a failure, and a blank server message falls back to
    // the localized account-not-found text.
    if (!json.optBoolean("success", false)) {
        return UserDirectoryLoginResult(
            success = false,
            message = json.optString("message").trim().ifBlank {
                appContext.getString(R.string.auth_msg_account_not_found)
            }
        )
    }

    // A reply marked successful but lacking a parsable "user" object is still reported as a
    // failure.
    val parsed = parseUserRecord(json.optJSONObject("user"))
        ?: return UserDirectoryLoginResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_user_data_incomplete)
        )
    // An absent token becomes an empty string and does not turn the login into a failure.
    val authToken = json.optString("authToken").trim()

    return UserDirectoryLoginResult(
        success = true,
        message = json.optString("message").trim().ifBlank {
            appContext.getString(R.string.common_msg_success)
        },
        user = parsed,
        authToken = authToken
    )
}
