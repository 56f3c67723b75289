/*
 * Reads and writes per-organization settings through one private request builder. It sends the
 * trimmed id as both schoolId and organizationId, adds an auth token and parses the reply. No
 * reply at all becomes a failed result rather than a null.
 */
package com.quarario.app.data

import org.json.JSONObject

private suspend fun UserDirectoryClient.requestUserSettings(
    action: String,
    cleanedSchoolId: String,
    settings: UserServerSettings?
): UserSettingsRemoteResult {
    val payload = JSONObject()
        .put("action", action)
        .put("schoolId", cleanedSchoolId)
        .put("organizationId", cleanedSchoolId)
    // getUserSettings passes null, so a read request carries no settings key.
    if (settings != null) {
        payload.put("settings", toJson(settings))
    }
    attachAuthToken(payload, cleanedSchoolId)

    val response = postJsonAndRead(payload.toString())
        ?: return UserSettingsRemoteResult(false, "Server tidak dapat dihubungi.")
    return parseUserSettingsResponse(response)
}

internal suspend fun UserDirectoryClient.getUserSettings(organizationId: String): UserSettingsRemoteResult =
    requestUserSettings("getUserSettings", organizationId.trim(), null)

internal suspend fun UserDirectoryClient.updateUserSettings(
    organizationId: String,
    settings: UserServerSettings
): UserSettingsRemoteResult = requestUserSettings("updateUserSettings", organizationId.trim(), settings)
