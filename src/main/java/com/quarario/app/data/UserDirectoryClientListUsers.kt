/*
 * Fetches the users of one school from the directory endpoint. A blank school id is answered
 * locally with a failure and an empty list. Otherwise the request goes out, and the reply is
 * interpreted by parseListUsersResponse. Null means no response came back.
 */
package com.quarario.app.data

import com.quarario.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun UserDirectoryClient.listUsers(
    schoolId: String
): UserDirectoryListResult? = withContext(Dispatchers.IO) {
    val normalizedSchoolId = schoolId.trim()
    // Returning an empty list instead of null here lets callers tell this local validation failure
    // apart from a missing response.
    if (normalizedSchoolId.isBlank()) {
        return@withContext UserDirectoryListResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_school_id_required),
            users = emptyList()
        )
    }

    val body = JSONObject()
        .put("action", "listUsers")
        .put("schoolId", normalizedSchoolId)
    val spreadsheetId = resolveDirectorySpreadsheetId()
    if (spreadsheetId.isNotBlank()) {
        body.put("directorySpreadsheetId", spreadsheetId)
    }

    // Unlike deleteUser, this request carries no auth token.
    val response = postJsonAndRead(body.toString()) ?: return@withContext null
    parseListUsersResponse(response)
}
