/*
 * Registers a user by first posting a "registerUser" action. Only a missing response or an
 * "Unsupported action" reply falls through, and then only when action-only mode is off, to a
 * direct CRUD write. That write first looks up any existing row for the same school and username.
 * Each failure message joins the localized cannot-connect text with the first attempt's error
 * summary, or with a fixed text when that summary is blank.
 */
package com.quarario.app.data

import com.quarario.app.R

import org.json.JSONObject

internal suspend fun UserDirectoryClient.registerUserBody(input: UserDirectoryRegistrationInput): AuthActionResult {
    val cleanSchoolId = input.schoolId.trim()
    val cleanUsername = input.username.trim().lowercase()
    val cleanSchoolKeyId = input.schoolKeyId.trim()

    // Only school, username and key are required here, so other fields such as the full name or
    // password may be sent blank.
    if (cleanSchoolId.isBlank() || cleanUsername.isBlank() || cleanSchoolKeyId.isBlank()) {
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_user_data_incomplete)
        )
    }

    val payload = JSONObject()
        .put("action", "registerUser")
        .put("schoolId", cleanSchoolId)
        .put("organizationId", cleanSchoolId)
        .put("organizationMode", input.organizationMode.trim().ifBlank { "EDUCATION" })
        .put("schoolKeyId", cleanSchoolKeyId)
        .put("fullName", input.fullName.trim())
        .put("username", cleanUsername)
        .put("photoBase64", input.photoBase64.trim())
        .put("password", input.password.trim())
        .put("role", input.role.name)
        .put("studentName", input.studentName.orEmpty().trim())
        .put("phoneNumber", input.phoneNumber.trim())
        .put("email", input.email.trim())
        .put("address", input.address.trim())
        .put("status", input.status.trim())
        .put("accessProfile", input.accessProfileRaw.trim())
        .put("accessProfileRaw", input.accessProfileRaw.trim())

    val endpointAttempt = postJsonAndReadDetailed(payload.toString())
    endpointAttempt.response?.let { response ->
        val parsed = parseActionResponse(response)
        // Any other reply is returned as is, failures included; only an unsupported-action reply
        // or a missing response continues below.
        if (!parsed.message.contains("Unsupported action", ignoreCase = true)) {
            return parsed
        }
    }

    // In action-only mode there is no CRUD fallback, and the detail is the error summary or the
    // invalid-response text.
    if (shouldUseActionOnlyEndpoint()) {
        val endpointError = endpointAttempt.errorSummary
            .ifBlank { appContext.getString(R.string.auth_msg_user_response_invalid) }
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $endpointError"
        )
    }

    // Fallback: write the user row directly through the CRUD endpoint.
    val existing = findFirstUserRow(
        mapOf(
            "A" to cleanSchoolId,
            "C" to cleanUsername
        )
    )
    // A failed lookup stops registration. Column A holds the school and column C the username,
    // matching the row written below.
    if (!existing.isSuccess) {
        val endpointError = endpointAttempt.errorSummary
            .ifBlank { "endpoint user tidak merespons." }
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $endpointError"
        )
    }
    // A found row means the username is already taken in this school.
    if (existing.row != null) {
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_username_taken)
        )
    }

    // One millisecond timestamp string is written to both columns N and O.
    val nowToken = System.currentTimeMillis().toString()
    val created = crudCreate(
        linkedMapOf(
            "A" to cleanSchoolId,
            "B" to cleanSchoolKeyId,
            "C" to cleanUsername,
            "D" to input.fullName.trim(),
            "E" to input.photoBase64.trim(),
            "F" to normalizeStoredPassword(input.password),
            "G" to input.role.name,
            "H" to input.studentName.orEmpty().trim(),
            "I" to input.phoneNumber.trim(),
            "J" to input.email.trim(),
            "K" to input.address.trim(),
            "L" to input.status.trim(),
            "M" to input.accessProfileRaw.trim(),
            "N" to nowToken,
            "O" to nowToken,
            "P" to "",
            "Q" to ""
        )
    )
    // The detail still comes from the first endpoint attempt, not from the CRUD write.
    if (!created) {
        val fallbackError = endpointAttempt.errorSummary
            .ifBlank { "gagal menulis fallback CRUD." }
        return AuthActionResult(
            success = false,
            message = appContext.getString(R.string.auth_msg_cannot_connect_user) + " Detail: $fallbackError"
        )
    }

    return AuthActionResult(
        success = true,
        message = appContext.getString(R.string.common_msg_success)
    )
}
