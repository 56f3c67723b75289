/*
 * Builds JSON action requests for the organisation's user directory and turns the server's JSON
 * replies into result objects for sign-in, user lists, profile edits and user settings. The
 * profile and access-profile requests use the internal helpers here in a fixed order:
 * resolveDirectorySpreadsheetId and attachAuthToken fill the payload, and parseActionResponse
 * reads the reply. findFirstUserRow serves the row fallback. The inherited CRUD target is the
 * users sheet of the spreadsheet named in the stored school account, and that id is looked up from
 * the account store on every call rather than kept here.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * Client of the user directory: the organisation's users, sign-in, passwords, profiles and user
 * settings. It uses the same backend as the school directory; the organisation's own sheet is named
 * by directorySpreadsheetId, and the row fallback works on its "users" sheet.
 */
class UserDirectoryClient(context: Context) : FinanceCloudClient(context) {
    /**
     * Source of the active school account, whose finance spreadsheet id doubles as the directory
     * spreadsheet.
     */
    private val accountStore = SchoolAccountStore(appContext)

    /**
     * Points the inherited row-level CRUD helpers at the users sheet.
     */
    override val crudSheetName: String = "users"

    /**
     * One row found by the row fallback: row is the sheet row number later handed to
     * crudUpdateByRow, and valueOf turns a column absent from cells into an empty string, never
     * null.
     */
    class UserRow(val row: Int, private val cells: Map<String, String>) {
        fun valueOf(column: String): String = cells[column].orEmpty()
    }

    /**
     * isSuccess reports whether the lookup itself worked; row is null when it worked but matched
     * nothing, which the profile update treats as account not found rather than as a connection
     * failure.
     */
    class UserRowLookup(val isSuccess: Boolean, val row: UserRow?)

    suspend fun registerUser(input: UserDirectoryRegistrationInput): AuthActionResult? = registerUserBody(input)

    suspend fun loginUser(schoolId: String, username: String, password: String): UserDirectoryLoginResult? =
        loginUserBody(schoolId, username, password)

    suspend fun logoutAllDevices(schoolId: String): AuthActionResult = logoutAllDevicesBody(schoolId)

    /**
     * Takes the contact fields before the photo but forwards them in the request's order: full
     * name, photo, phone, email, address.
     */
    suspend fun updateUserProfile(
        schoolId: String,
        username: String,
        fullName: String,
        phoneNumber: String,
        email: String,
        address: String,
        photoBase64: String
    ): AuthActionResult? = updateUserProfileRequest(schoolId, username, fullName, photoBase64, phoneNumber, email, address)

    /**
     * targetUsername becomes the request's username, the account being changed, while the
     * requestedBy pair names the acting user and role.
     */
    suspend fun updateUserAccessProfile(
        schoolId: String,
        targetUsername: String,
        requestedByUsername: String,
        requestedByRole: String,
        targetRole: String,
        targetStatus: String,
        accessProfileRaw: String
    ): AuthActionResult? = updateUserAccessProfileRequest(
        schoolId, targetUsername, requestedByUsername, requestedByRole, targetRole, targetStatus, accessProfileRaw
    )

    /** The active organisation's spreadsheet, which holds its users; blank before an organisation login. */
    internal suspend fun resolveDirectorySpreadsheetId(): String =
        accountStore.getSchoolAccount().financeSpreadsheetId.trim()

    /**
     * Makes the row fallback use the same spreadsheet that the action payloads name as
     * directorySpreadsheetId.
     */
    override suspend fun crudSpreadsheetId(): String = resolveDirectorySpreadsheetId()

    // A domain endpoint (…/app/index.php) answers actions only, so the row fallback is not tried there.
    internal fun shouldUseActionOnlyEndpoint(): Boolean =
        endpointUrl.contains("/app/index.php", ignoreCase = true) ||
            endpointUrl.contains("/app/public/index.php", ignoreCase = true)

    /** Adds the token this device holds for the school, when it holds one. */
    internal suspend fun attachAuthToken(payload: JSONObject, schoolId: String) {
        // A blank token means none is held for this school, and the authToken key is then left out
        // instead of being sent empty.
        val token = authSessionStore.getAuthTokenForSchool(schoolId)
        if (token.isNotBlank()) payload.put("authToken", token)
    }

    /**
     * A UserRow is built only when the inherited lookup returned a row number, and its cells come
     * from the values of that same lookup result.
     */
    internal suspend fun findFirstUserRow(filters: Map<String, String>): UserRowLookup {
        val found = crudFindFirstRow(filters)
        return UserRowLookup(found.isSuccess, found.row?.let { UserRow(it, found.values) })
    }

    internal fun parseActionResponse(response: HttpResponse): AuthActionResult {
        val json = parseBody(response) ?: return invalidResponse()
        // Success needs both an HTTP success status and success true in the body, so a successful
        // status with success missing counts as a failure.
        val success = response.isSuccessful && json.optBoolean("success", false)
        return AuthActionResult(success, messageOf(json, success))
    }

    /** The token is added to the message when the server's message does not already carry it. */
    internal fun parseResetTokenActionResponse(json: JSONObject): AuthActionResult {
        val success = json.optBoolean("success", false)
        val message = messageOf(json, success)
        val token = json.optString("token").trim()
        // Failure, no token, or a message that already quotes the token is returned unchanged; for
        // example message Done with token ab12 becomes Done Token: ab12, plus any expiry suffix.
        if (!success || token.isBlank() || message.contains(token)) return AuthActionResult(success, message)
        // A zero, absent or negative expiresAtMs adds no suffix; otherwise the time is formatted
        // as day/month/year hours:minutes in the device's default time zone with the id-ID locale.
        val expiresAtMs = json.optLong("expiresAtMs", 0L)
        val expiry = if (expiresAtMs > 0L) {
            " (berlaku sampai " + SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.forLanguageTag("id-ID")).format(Date(expiresAtMs)) + ")"
        } else {
            ""
        }
        return AuthActionResult(true, "$message Token: $token$expiry")
    }

    internal fun parseListUsersResponse(response: HttpResponse): UserDirectoryListResult {
        val json = parseBody(response)
            ?: return UserDirectoryListResult(false, invalidResponse().message, emptyList())
        val success = response.isSuccessful && json.optBoolean("success", false)
        val array = json.optJSONArray("users")
        // Users are parsed only on success, so a failed reply yields an empty list even if it
        // carries a users array; entries that are not objects or have a blank username are
        // dropped, so three entries with one blank username give two users.
        val users = if (success && array != null) {
            (0 until array.length()).mapNotNull { parseUserRecord(array.optJSONObject(it)) }
        } else {
            emptyList()
        }
        return UserDirectoryListResult(success, messageOf(json, success), users)
    }

    /** Null for a missing object or a blank username. */
    internal fun parseUserRecord(json: JSONObject?): UserDirectoryUserRecord? {
        if (json == null) return null
        val username = json.optString("username").trim()
        if (username.isBlank()) return null
        // Missing keys read as empty strings and every value is trimmed; studentName turns blank
        // into null, and accessProfileRaw falls back to the accessProfile key when it is blank.
        return UserDirectoryUserRecord(
            schoolId = json.optString("schoolId").trim(),
            schoolKeyId = json.optString("schoolKeyId").trim(),
            fullName = json.optString("fullName").trim(),
            username = username,
            photoBase64 = json.optString("photoBase64").trim(),
            password = json.optString("password").trim(),
            role = json.optString("role").trim(),
            studentName = json.optString("studentName").trim().ifBlank { null },
            phoneNumber = json.optString("phoneNumber").trim(),
            email = json.optString("email").trim(),
            address = json.optString("address").trim(),
            status = json.optString("status").trim(),
            accessProfileRaw = json.optString("accessProfileRaw").trim().ifBlank { json.optString("accessProfile").trim() }
        )
    }

    internal fun parseUserSettingsResponse(response: HttpResponse): UserSettingsRemoteResult {
        val json = parseBody(response) ?: return UserSettingsRemoteResult(false, invalidResponse().message)
        val success = response.isSuccessful && json.optBoolean("success", false)
        val settingsJson = json.optJSONObject("settings")
        // When the server omits configured, it is taken to be true exactly when a settings object
        // is present; updatedAtMs is 0 when absent.
        return UserSettingsRemoteResult(
            success = success,
            message = messageOf(json, success),
            configured = json.optBoolean("configured", settingsJson != null),
            settings = settingsJson?.let(::parseUserServerSettings),
            updatedAtMs = json.optLong("updatedAtMs", 0L)
        )
    }

    /**
     * Enums are written by name so parseUserServerSettings can match them back, with all
     * notification flags nested under notifications.
     */
    internal fun toJson(settings: UserServerSettings): JSONObject {
        val notifications = settings.notifications
        return JSONObject()
            .put("themeMode", settings.themeMode.name)
            .put("fontScale", settings.fontScale.name)
            .put("languageTag", settings.languageTag)
            .put(
                "notifications",
                JSONObject()
                    .put("grades", notifications.grades)
                    .put("attendance", notifications.attendance)
                    .put("announcements", notifications.announcements)
                    .put("bills", notifications.bills)
                    .put("push", notifications.push)
                    .put("email", notifications.email)
                    .put("whatsapp", notifications.whatsapp)
                    .put("quietHoursEnabled", notifications.quietHoursEnabled)
                    .put("quietHoursStart", notifications.quietHoursStart)
                    .put("quietHoursEnd", notifications.quietHoursEnd)
            )
    }

    // Reads what toJson writes; a missing or unknown value takes the default.
    private fun parseUserServerSettings(json: JSONObject): UserServerSettings {
        val defaults = UserServerSettings()
        // A missing notifications object becomes an empty one, so each flag falls back to its
        // default separately.
        val notifications = json.optJSONObject("notifications") ?: JSONObject()
        val fallback = defaults.notifications
        // Enum names are matched exactly and case-sensitively, so a differently cased name takes
        // the default.
        return UserServerSettings(
            themeMode = AppThemeMode.entries.firstOrNull { it.name == json.optString("themeMode") } ?: defaults.themeMode,
            fontScale = AppFontScale.entries.firstOrNull { it.name == json.optString("fontScale") } ?: defaults.fontScale,
            languageTag = json.optString("languageTag").trim().ifBlank { defaults.languageTag },
            notifications = NotificationPreferences(
                grades = notifications.optBoolean("grades", fallback.grades),
                attendance = notifications.optBoolean("attendance", fallback.attendance),
                announcements = notifications.optBoolean("announcements", fallback.announcements),
                bills = notifications.optBoolean("bills", fallback.bills),
                push = notifications.optBoolean("push", fallback.push),
                email = notifications.optBoolean("email", fallback.email),
                whatsapp = notifications.optBoolean("whatsapp", fallback.whatsapp),
                quietHoursEnabled = notifications.optBoolean("quietHoursEnabled", fallback.quietHoursEnabled),
                quietHoursStart = notifications.optString("quietHoursStart", fallback.quietHoursStart),
                quietHoursEnd = notifications.optString("quietHoursEnd", fallback.quietHoursEnd)
            )
        )
    }

    /**
     * Any parse failure, including a blank or non-object body, yields null instead of throwing.
     */
    private fun parseBody(response: HttpResponse): JSONObject? = runCatching { JSONObject(response.body) }.getOrNull()

    /**
     * Shared result for an unreadable reply; its message also feeds the list and settings parsers.
     */
    private fun invalidResponse() = AuthActionResult(false, appContext.getString(R.string.auth_msg_user_response_invalid))

    /**
     * The server's own non-blank message wins; otherwise a generic success or failure string is
     * chosen to match the computed success.
     */
    private fun messageOf(json: JSONObject, success: Boolean): String = json.optString("message").trim().ifBlank {
        appContext.getString(if (success) R.string.common_msg_success else R.string.common_msg_failed)
    }
}
