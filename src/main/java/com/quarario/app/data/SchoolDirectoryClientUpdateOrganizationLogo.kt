/*
 * Sends a logo update for an organization to the backend as an updateOrganizationLogo JSON action,
 * then logs the organization in again so the caller gets the refreshed account. Blank ids fail
 * early with a local invalid-data result, a failed post or non-successful HTTP status returns
 * null, and an unparsable body or success=false returns a failed result carrying the server
 * message when there is one. The auth token stored for the organization is attached only when it
 * is not blank.
 */
package com.quarario.app.data

import com.quarario.app.R
import org.json.JSONObject

internal suspend fun SchoolDirectoryClient.updateOrganizationLogoBody(
    organizationId: String,
    keyId: String,
    logoBase64: String,
): SchoolAuthResult? {
    val orgId = organizationId.trim()
    val keyString = keyId.trim()
    if (orgId.isBlank() || keyString.isBlank()) {
        return SchoolAuthResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
    }
    val body =
        JSONObject()
            .put("action", "updateOrganizationLogo")
            .put("organizationId", orgId)
            .put("schoolId", orgId)
            .put("logoBase64", logoBase64.trim())
    authSessionStore.getAuthTokenForSchool(orgId).orEmpty().takeIf { it.isNotBlank() }?.let { body.put("authToken", it) }
    val response = postJsonAndRead(body.toString()) ?: return null
    if (!response.isSuccessful) return null
    val json =
        runCatching { JSONObject(response.body) }.getOrNull()
            ?: return SchoolAuthResult(
                false,
                appContext.getString(R.string.auth_msg_school_response_invalid),
            )
    val message = json.optString("message").trim()
    if (!json.optBoolean("success", false)) {
        return SchoolAuthResult(false, message.ifBlank { appContext.getString(R.string.auth_msg_school_data_invalid) })
    }
    // Log in again so the caller receives the account with the new logo.
    val refreshed = loginOrganization(orgId, keyString)
    // If the update succeeded but the follow-up login fails or returns no account, the result is
    // still a failure with the unreachable-backend message.
    return when {
        refreshed != null && refreshed.success && refreshed.schoolAccount != null ->
            refreshed.copy(message = message.ifBlank { appContext.getString(R.string.sync_msg_school_account_logo_updated) })
        else -> SchoolAuthResult(false, appContext.getString(R.string.finance_msg_school_backend_unreachable))
    }
}
