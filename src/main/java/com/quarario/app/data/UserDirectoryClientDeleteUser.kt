/*
 * Asks the directory endpoint to delete a user, sending the target username, the requester's name
 * and the requester's role, with an auth token attached for the school. Usernames are lowercased
 * and the role is uppercased with Locale.ROOT. A missing response gives null, and any reply goes
 * to parseActionResponse.
 */
package com.quarario.app.data

import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun UserDirectoryClient.deleteUser(
    schoolId: String,
    username: String,
    requestedByUsername: String,
    requestedByRole: String
): AuthActionResult? = withContext(Dispatchers.IO) {
    val body = JSONObject()
        .put("action", "deleteUser")
        .put("schoolId", schoolId.trim())
        .put("username", username.trim().lowercase(Locale.ROOT))
        .put("requestedByUsername", requestedByUsername.trim().lowercase(Locale.ROOT))
        .put("requestedByRole", requestedByRole.trim().uppercase(Locale.ROOT))
    val spreadsheetId = resolveDirectorySpreadsheetId()
    if (spreadsheetId.isNotBlank()) {
        body.put("directorySpreadsheetId", spreadsheetId)
    }
    attachAuthToken(body, schoolId.trim())

    // Only a null response from postJsonAndRead becomes null here.
    val response = postJsonAndRead(body.toString()) ?: return@withContext null
    parseActionResponse(response)
}
