/*
 * Sends the updateUserAccessProfile action that changes another user's role, status and access
 * profile, then reads the reply with parseActionResponse. Usernames are lowercased and roles and
 * status uppercased before sending. Unlike the profile update, no row fallback is tried, and the
 * result is null when postJsonAndRead gives no response.
 */
package com.quarario.app.data

import org.json.JSONObject

internal suspend fun UserDirectoryClient.updateUserAccessProfileRequest(
    schoolId: String,
    username: String,
    requestedByUsername: String,
    requestedByRole: String,
    targetRole: String,
    targetStatus: String,
    accessProfileRaw: String
): AuthActionResult? {
    // The profile string goes under both accessProfile and accessProfileRaw, the two keys that
    // parseUserRecord accepts.
    val root = JSONObject()
        .put("action", "updateUserAccessProfile")
        .put("schoolId", schoolId.trim())
        .put("username", username.trim().lowercase())
        .put("requestedByUsername", requestedByUsername.trim().lowercase())
        .put("requestedByRole", requestedByRole.trim().uppercase())
        .put("targetRole", targetRole.trim().uppercase())
        .put("status", targetStatus.trim().uppercase())
        .put("accessProfile", accessProfileRaw.trim())
        .put("accessProfileRaw", accessProfileRaw.trim())
    val directorySpreadsheetId = resolveDirectorySpreadsheetId()
    if (directorySpreadsheetId.isNotBlank()) {
        root.put("directorySpreadsheetId", directorySpreadsheetId)
    }
    attachAuthToken(root, schoolId.trim())

    val payload = root.toString()
    val response = postJsonAndRead(payload) ?: return null
    return parseActionResponse(response)
}
