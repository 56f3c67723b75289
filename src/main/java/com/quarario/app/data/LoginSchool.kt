/*
 * Logs a school or organization in by posting a JSON login request to the backend on the IO
 * dispatcher. If the first attempt fails or is rejected as an unsupported action, it retries once
 * with the "loginSchool" action. The reply's success flag decides the outcome. On success, the
 * "school" and "finance" objects become a SchoolAccount, and any blank field is filled from the
 * trimmed inputs, a default mode or the client's fallback finance values. Failures return a
 * SchoolAuthResult with success false and a localized or server-supplied message.
 */
package com.quarario.app.data

import com.quarario.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun SchoolDirectoryClient.loginSchool(
    schoolId: String,
    keyId: String,
    userRoleRaw: String? = null
): SchoolAuthResult = withContext(Dispatchers.IO) {
    val normalizedSchoolId = schoolId.trim()
    val normalizedKeyId = keyId.trim()
    // Whitespace-only input such as " " trims to "", so it stops here before any network call.
    if (normalizedSchoolId.isBlank() || normalizedKeyId.isBlank()) {
        return@withContext SchoolAuthResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
    }

    val payloadPrimary = JSONObject()
        .put("action", "loginOrganization")
        .put("organizationId", normalizedSchoolId)
        .put("schoolId", normalizedSchoolId)
        .put("keyId", normalizedKeyId)
    val normalizedRole = userRoleRaw.orEmpty().trim()
    if (normalizedRole.isNotBlank()) {
        payloadPrimary.put("userRole", normalizedRole)
    }

    val primaryResponse = postJsonAndRead(payloadPrimary.toString())
    // A body that is not valid JSON gives null instead of throwing, and that null is later
    // reported as an invalid response.
    var parsed = primaryResponse?.body?.let { body ->
        runCatching { JSONObject(body) }.getOrNull()
    }
    val unsupportedAction = parsed?.optString("message").orEmpty()
        .contains("Unsupported action", ignoreCase = true)

    // Retry with the "loginSchool" action when the first request fails or its action is not supported.
    if (primaryResponse == null || !primaryResponse.isSuccessful || unsupportedAction) {
        // The primary payload is rebuilt from its string form so that only the action changes and
        // any userRole is kept.
        val fallbackPayload = JSONObject(payloadPrimary.toString())
            .put("action", "loginSchool")
        val fallbackResponse = postJsonAndRead(fallbackPayload.toString())
        if (fallbackResponse == null || !fallbackResponse.isSuccessful) {
            return@withContext SchoolAuthResult(
                false,
                appContext.getString(R.string.finance_msg_school_backend_unreachable)
            )
        }
        // This parse replaces the primary one, so a non-JSON fallback body leads to the
        // response-invalid message below.
        parsed = runCatching { JSONObject(fallbackResponse.body) }.getOrNull()
    }

    val json = parsed ?: return@withContext SchoolAuthResult(
        false,
        appContext.getString(R.string.auth_msg_school_response_invalid)
    )
    // A reply without a success key counts as a failure, and a blank server message falls back to
    // the data-invalid text.
    if (!json.optBoolean("success", false)) {
        val errorMessage = json.optString("message").trim()
        return@withContext SchoolAuthResult(
            false,
            errorMessage.ifBlank { appContext.getString(R.string.auth_msg_school_data_invalid) }
        )
    }

    val school = json.optJSONObject("school") ?: JSONObject()
    val finance = json.optJSONObject("finance") ?: JSONObject()
    // A blank finance apiUrl or spreadsheetId falls back to the client's configured values.
    val apiUrl = finance.optString("apiUrl").trim().ifBlank { fallbackFinanceApiUrl }
    val spreadsheetId = finance.optString("spreadsheetId").trim().ifBlank {
        fallbackFinanceSpreadsheetId
    }

    val account = SchoolAccount(
        schoolName = school.optString("schoolName").trim(),
        logoBase64 = school.optString("logoBase64").trim(),
        npsn = school.optString("npsn").trim(),
        address = school.optString("address").trim(),
        phone = school.optString("phone").trim(),
        email = school.optString("email").trim(),
        principalName = school.optString("principalName").trim(),
        schoolId = school.optString("schoolId").trim().ifBlank { normalizedSchoolId },
        organizationId = school.optString("organizationId").trim().ifBlank { normalizedSchoolId },
        organizationMode = school.optString("organizationMode").trim().ifBlank { "EDUCATION" },
        keyId = school.optString("keyId").trim().ifBlank { normalizedKeyId },
        financeApiUrl = apiUrl,
        financeSpreadsheetId = spreadsheetId
    )

    if (account.schoolId.isBlank() || account.keyId.isBlank()) {
        return@withContext SchoolAuthResult(
            false,
            appContext.getString(R.string.auth_msg_school_data_invalid)
        )
    }

    // Login still counts as successful when no finance URL is available even after the fallback,
    // but the result carries the not-configured message.
    if (apiUrl.isBlank()) {
        return@withContext SchoolAuthResult(
            true,
            appContext.getString(R.string.sync_msg_school_finance_not_configured),
            account
        )
    }

    val message = json.optString("message").trim().ifBlank {
        appContext.getString(R.string.common_msg_success)
    }
    SchoolAuthResult(true, message, account)
}
