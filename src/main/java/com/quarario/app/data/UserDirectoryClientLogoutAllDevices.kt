/*
 * Asks the server to end sessions for one school, sending the id as both schoolId and
 * organizationId and attaching the auth token. A missing response returns a fixed failure message;
 * otherwise parseActionResponse builds the result.
 */
package com.quarario.app.data

import org.json.JSONObject

internal suspend fun UserDirectoryClient.logoutAllDevicesBody(schoolId: String): AuthActionResult {
    val payload = JSONObject()
        .put("action", "logoutAllDevices")
        .put("schoolId", schoolId)
        .put("organizationId", schoolId)
    attachAuthToken(payload, schoolId)
    val response = postJsonAndRead(payload.toString()) ?: return AuthActionResult(
        success = false,
        message = "Server tidak dapat dihubungi."
    )
    return parseActionResponse(response)
}
