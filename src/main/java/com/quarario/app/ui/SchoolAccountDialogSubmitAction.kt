/*
 * Validates the account form on submit and, only if every check passes, hands the trimmed values
 * to onRegister. Each field is trimmed first, and the domain API URL and spreadsheet id are kept
 * only while useCustomDomainBackend is true, otherwise they become empty. Checks run in a fixed
 * order and only the first failing one writes its message to errorMessage, which the field change
 * handlers clear again on edit. The backend check result is computed up front but applied only
 * after all field checks pass.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.SchoolSyncBackendMode

internal class SchoolAccountDialogSubmitAction(
    private val context: Context,
    private val syncBackendMode: SchoolSyncBackendMode,
    private val orgNoun: String,
    private val onRegister: (
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        String,
        SchoolSyncBackendMode,
        String,
        String,
        String,
        String
    ) -> Unit,
    private val schoolName: MutableState<String>,
    private val address: MutableState<String>,
    private val schoolId: MutableState<String>,
    private val keyId: MutableState<String>,
    private val superUserFullName: MutableState<String>,
    private val superUserUsername: MutableState<String>,
    private val superUserPassword: MutableState<String>,
    private val superUserPhoneNumber: MutableState<String>,
    private val superUserEmail: MutableState<String>,
    private val superUserAddress: MutableState<String>,
    private val useCustomDomainBackend: MutableState<Boolean>,
    private val domainApiUrl: MutableState<String>,
    private val domainSpreadsheetId: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val npsn: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val principalName: MutableState<String>,
    private val organizationModeRaw: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        val normalizedName = schoolName.value.trim()
        val normalizedAddress = address.value.trim()
        val normalizedSchoolId = schoolId.value.trim()
        val normalizedKeyId = keyId.value.trim()
        val superName = superUserFullName.value.trim()
        val superUsername = superUserUsername.value.trim()
        val superPassword = superUserPassword.value.trim()
        val superPhone = superUserPhoneNumber.value.trim()
        val superEmail = superUserEmail.value.trim()
        val superAddress = superUserAddress.value.trim()
        // When the custom domain toggle is off, takeIf yields null and orEmpty turns it into an
        // empty string, so a leftover URL typed earlier is neither validated nor sent.
        val normalizedApi = domainApiUrl.value.trim().takeIf { useCustomDomainBackend.value }.orEmpty()

        val normalizedSpreadsheet = domainSpreadsheetId.value
            .trim()
            .takeIf { useCustomDomainBackend.value }
            .orEmpty()
        // Computed before the field checks but reported only once they all pass, so any field
        // error takes priority; scriptUrl and spreadsheetId are passed empty here.
        val syncError = validateSchoolSyncBackendInput(
            context = context,
            mode = syncBackendMode,
            scriptUrl = "",
            spreadsheetId = "",
            domainApiUrl = normalizedApi,
            domainSpreadsheetId = normalizedSpreadsheet
        )

        // The first failing check wins: a blank name together with a three character username
        // shows only the name message.
        if (normalizedName.isBlank()) {
            errorMessage.value = context.getString(R.string.school_form_error_name_required, orgNoun)
        } else if (normalizedAddress.isBlank()) {
            errorMessage.value = context.getString(R.string.school_form_error_address_required_dynamic, orgNoun)
        } else if (normalizedSchoolId.isBlank()) {
            errorMessage.value = context.getString(R.string.school_form_error_school_id_required)
        } else if (normalizedKeyId.isBlank()) {
            errorMessage.value = context.getString(R.string.school_form_error_key_required)
        } else if (superName.isBlank()) {
            errorMessage.value = context.getString(R.string.auth_msg_full_name_required)
        } else if (superUsername.length < 4) {
            errorMessage.value = context.getString(R.string.auth_msg_username_min)
        } else if (superPassword.length < 4) {
            errorMessage.value = context.getString(R.string.auth_msg_password_min)
        } else if (superPhone.isBlank()) {
            errorMessage.value = context.getString(R.string.auth_msg_phone_required)
        } else if (superEmail.isBlank() || !superEmail.contains("@")) {
            errorMessage.value = context.getString(R.string.auth_msg_email_invalid)
        } else if (superAddress.isBlank()) {
            errorMessage.value = context.getString(R.string.auth_msg_address_required)
        } else {
            // Backend errors surface only when every field check has passed; returning here keeps
            // onRegister from running.
            if (syncError != null) {
                errorMessage.value = syncError
                return
            }
            // Arguments are positional and must match the onRegister parameter order: npsn, phone,
            // email and principal name are trimmed but never checked, organizationModeRaw is
            // passed untrimmed, and two empty strings precede the domain API URL and spreadsheet
            // id.
            onRegister(
                normalizedName,
                npsn.value.trim(),
                normalizedAddress,
                phone.value.trim(),
                email.value.trim(),
                principalName.value.trim(),
                normalizedSchoolId,
                normalizedKeyId,
                superName,
                superUsername,
                superPassword,
                superPhone,
                superEmail,
                superAddress,
                organizationModeRaw.value,
                syncBackendMode,
                "",
                "",
                normalizedApi,
                normalizedSpreadsheet
            )
        }
    }
}
