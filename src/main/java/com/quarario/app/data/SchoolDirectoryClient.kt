/*
 * Registers a school or other organization with a remote directory by posting JSON, and turns the
 * reply into a SchoolAccount wrapped in a SchoolAuthResult. Registration first sends the
 * registerOrganization action. If the transport fails, the body will not parse, or the reply
 * reports an unsupported action, the same payload is resent as registerSchool. A refusal saying
 * the id is already registered becomes a SUPER_USER login with the same id and key. The
 * organization-named methods forward to the same login and update calls as the school-named ones,
 * so both naming schemes share one code path.
 */
package com.quarario.app.data

import android.content.Context
import com.quarario.app.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Adds directory registration on top of FinanceCloudClient, using its appContext, its posting
 * helper, its login and update calls, and its fallback finance settings.
 */
class SchoolDirectoryClient(context: Context) : FinanceCloudClient(context) {
    /**
     * Runs on the IO dispatcher, so callers may invoke it from the main thread. Every exit returns
     * a non-null SchoolAuthResult, and failures are built from just a flag and a message.
     */
    suspend fun registerSchool(input: SchoolRegistrationInput): SchoolAuthResult = withContext(Dispatchers.IO) {
        val normalizedOrganizationId = input.schoolId.trim()
        val normalizedKeyId = input.keyId.trim()
        // Id and key are trimmed before this check, so an id of only spaces counts as blank and
        // the call fails locally without sending any request.
        if (normalizedOrganizationId.isBlank() || normalizedKeyId.isBlank()) {
            return@withContext SchoolAuthResult(false, appContext.getString(R.string.auth_msg_school_data_invalid))
        }

        // A blank mode, such as "  ", is sent as EDUCATION.
        val normalizedOrganizationMode = input.organizationMode.trim()
            .ifBlank { "EDUCATION" }

        // The trimmed id is sent under both organizationId and schoolId, so the directory receives
        // the same value whichever key it reads. The other profile fields are trimmed but may be
        // blank.
        val requestPayload = JSONObject()
            .put("action", "registerOrganization")
            .put("organizationMode", normalizedOrganizationMode)
            .put("organizationId", normalizedOrganizationId)
            .put("schoolName", input.schoolName.trim())
            .put("npsn", input.npsn.trim())
            .put("address", input.address.trim())
            .put("phone", input.phone.trim())
            .put("email", input.email.trim())
            .put("principalName", input.principalName.trim())
            .put("schoolId", normalizedOrganizationId)
            .put("keyId", normalizedKeyId)

        val primaryResponse = postJsonAndRead(JSONObject(requestPayload.toString()).toString())
        // A null or unsuccessful response, or a body that is not a JSON object, skips this block
        // and falls through to the legacy request instead of failing.
        if (primaryResponse != null && primaryResponse.isSuccessful) {
            val root = runCatching { JSONObject(primaryResponse.body) }.getOrNull()
            if (root != null) {
                // success defaults to false, so a reply without that key is treated as a refusal.
                val success = root.optBoolean("success", false)
                val message = root.optString("message").trim()
                if (success) {
                    val schoolJson = root.optJSONObject("school") ?: JSONObject()
                    val financeJson = root.optJSONObject("finance") ?: JSONObject()
                    // Each profile field prefers the server's trimmed value and falls back to the
                    // submitted input. The logo has no input to fall back on, so it stays empty if
                    // the reply lacks it. Finance settings fall back to the inherited defaults.
                    // organizationMode falls back to EDUCATION, not to the submitted mode: input
                    // BUSINESS with no mode in the reply yields EDUCATION.
                    val account = SchoolAccount(
                        schoolName = schoolJson.optString("schoolName").trim().ifBlank { input.schoolName.trim() },
                        logoBase64 = schoolJson.optString("logoBase64").trim(),
                        npsn = schoolJson.optString("npsn").trim().ifBlank { input.npsn.trim() },
                        address = schoolJson.optString("address").trim().ifBlank { input.address.trim() },
                        phone = schoolJson.optString("phone").trim().ifBlank { input.phone.trim() },
                        email = schoolJson.optString("email").trim().ifBlank { input.email.trim() },
                        principalName = schoolJson.optString("principalName").trim().ifBlank { input.principalName.trim() },
                        schoolId = schoolJson.optString("schoolId").trim().ifBlank { normalizedOrganizationId },
                        organizationId = schoolJson.optString("organizationId").trim().ifBlank { normalizedOrganizationId },
                        organizationMode = schoolJson.optString("organizationMode").trim()
                            .ifBlank { "EDUCATION" },
                        keyId = schoolJson.optString("keyId").trim().ifBlank { normalizedKeyId },
                        financeApiUrl = financeJson.optString("apiUrl").trim().ifBlank { fallbackFinanceApiUrl },
                        financeSpreadsheetId = financeJson.optString("spreadsheetId").trim().ifBlank { fallbackFinanceSpreadsheetId }
                    )
                    return@withContext SchoolAuthResult(
                        success = true,
                        message = message.ifBlank { appContext.getString(R.string.common_msg_success) },
                        schoolAccount = account
                    )
                } else {
                    // An already-registered refusal is retried as a SUPER_USER login with the same
                    // trimmed id and key. A successful login is returned carrying the server's
                    // refusal text, if that text is non-blank. If the login returns null or fails,
                    // handling continues below.
                    if (isAlreadyRegisteredMessage(message)) {
                        val loginResult = loginSchool(normalizedOrganizationId, normalizedKeyId, "SUPER_USER")
                        if (loginResult != null && loginResult.success) return@withContext loginResult.copy(message = message.ifBlank { loginResult.message })
                    }
                    if (message.contains("Unsupported action", ignoreCase = true)) {
                        // Fall back to the legacy "registerSchool" action below.
                    } else {
                        // Any other refusal ends registration here, including an
                        // already-registered refusal whose login failed. The legacy action is
                        // therefore tried only after an unsupported-action reply or a transport or
                        // parse failure.
                        return@withContext SchoolAuthResult(false, message.ifBlank { appContext.getString(R.string.auth_msg_school_data_invalid) })
                    }
                }
            }
        }

        // Copies the primary payload and overwrites only the action, so every other field is sent
        // unchanged.
        val legacyPayload = JSONObject(requestPayload.toString()).put("action", "registerSchool").toString()
        val legacyResponse = postJsonAndRead(legacyPayload)
        if (legacyResponse == null || !legacyResponse.isSuccessful) {
            // Unlike the first attempt, a transport or parse failure here is final and reports the
            // backend as unreachable.
            return@withContext SchoolAuthResult(false, appContext.getString(R.string.finance_msg_school_backend_unreachable))
        }
        val legacyRoot = runCatching { JSONObject(legacyResponse.body) }.getOrNull() ?: return@withContext SchoolAuthResult(false, appContext.getString(R.string.finance_msg_school_backend_unreachable))
        val legacySuccess = legacyRoot.optBoolean("success", false)
        val legacyMessage = legacyRoot.optString("message").trim()
        if (legacySuccess) {
            val schoolJson = legacyRoot.optJSONObject("school") ?: JSONObject()
            val financeJson = legacyRoot.optJSONObject("finance") ?: JSONObject()
            // Uses the same field mapping as the primary success path, so a change to one should
            // be made in the other too.
            val account = SchoolAccount(
                schoolName = schoolJson.optString("schoolName").trim().ifBlank { input.schoolName.trim() },
                logoBase64 = schoolJson.optString("logoBase64").trim(),
                npsn = schoolJson.optString("npsn").trim().ifBlank { input.npsn.trim() },
                address = schoolJson.optString("address").trim().ifBlank { input.address.trim() },
                phone = schoolJson.optString("phone").trim().ifBlank { input.phone.trim() },
                email = schoolJson.optString("email").trim().ifBlank { input.email.trim() },
                principalName = schoolJson.optString("principalName").trim().ifBlank { input.principalName.trim() },
                schoolId = schoolJson.optString("schoolId").trim().ifBlank { normalizedOrganizationId },
                organizationId = schoolJson.optString("organizationId").trim().ifBlank { normalizedOrganizationId },
                organizationMode = schoolJson.optString("organizationMode").trim()
                    .ifBlank { "EDUCATION" },
                keyId = schoolJson.optString("keyId").trim().ifBlank { normalizedKeyId },
                financeApiUrl = financeJson.optString("apiUrl").trim().ifBlank { fallbackFinanceApiUrl },
                financeSpreadsheetId = financeJson.optString("spreadsheetId").trim().ifBlank { fallbackFinanceSpreadsheetId }
            )
            return@withContext SchoolAuthResult(
                success = true,
                message = legacyMessage.ifBlank { appContext.getString(R.string.common_msg_success) },
                schoolAccount = account
            )
        } else {
            // Applies the same login retry as the primary path, with the legacy refusal text
            // taking precedence over the login's own message.
            if (isAlreadyRegisteredMessage(legacyMessage)) {
                val loginResult = loginSchool(normalizedOrganizationId, normalizedKeyId, "SUPER_USER")
                if (loginResult != null && loginResult.success) return@withContext loginResult.copy(message = legacyMessage.ifBlank { loginResult.message })
            }
            // A blank refusal message is reported as unreachable, whereas the primary path reports
            // it as invalid school data.
            return@withContext SchoolAuthResult(false, legacyMessage.ifBlank { appContext.getString(R.string.finance_msg_school_backend_unreachable) })
        }
    }

    /**
     * Alias of registerSchool under organization naming. It always returns registerSchool's
     * non-null result despite the nullable type.
     */
    suspend fun registerOrganization(input: SchoolRegistrationInput): SchoolAuthResult? = registerSchool(input)

    /**
     * userRoleRaw defaults to null here, whereas the automatic login after registration always
     * passes SUPER_USER.
     */
    suspend fun loginOrganization(organizationId: String, keyId: String, userRoleRaw: String? = null): SchoolAuthResult? =
        loginSchool(organizationId, keyId, userRoleRaw)

    suspend fun updateOrganizationLogo(organizationId: String, keyId: String, logoBase64: String): SchoolAuthResult? =
        updateOrganizationLogoBody(organizationId, keyId, logoBase64)

    suspend fun updateSchoolProfile(
        schoolId: String,
        keyId: String,
        schoolName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult? = updateSchoolProfileBody(schoolId, keyId, schoolName, npsn, address, phone, email, principalName)

    /**
     * Passes organizationName into the school-name slot of the same update call that
     * updateSchoolProfile uses, so both methods update the same fields.
     */
    suspend fun updateOrganizationProfile(
        organizationId: String,
        keyId: String,
        organizationName: String,
        npsn: String,
        address: String,
        phone: String,
        email: String,
        principalName: String
    ): SchoolAuthResult? = updateSchoolProfileBody(organizationId, keyId, organizationName, npsn, address, phone, email, principalName)

    // The directory refuses a second registration of an id with one of these wordings.
    internal fun isAlreadyRegisteredMessage(message: String): Boolean =
        message.contains("sudah terdaftar", ignoreCase = true) || message.contains("already registered", ignoreCase = true)
}
