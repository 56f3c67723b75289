package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.SchoolSyncBackendMode

/**
 * Submit handler for the dialog. It checks the fields in a fixed order, reports only the first
 * failure, and calls onRegister only when every field check and the sync backend check pass.
 */
private class SchoolAccountDialogSubmitAction(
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
        val normalizedName = schoolName.schoolAccountDialogLambda8().trim()
        val normalizedAddress = address.schoolAccountDialogLambda14().trim()
        val normalizedSchoolId = schoolId.schoolAccountDialogLambda26().trim()
        val normalizedKeyId = keyId.schoolAccountDialogLambda29().trim()
        val superName = superUserFullName.schoolAccountDialogLambda40().trim()
        val superUsername = superUserUsername.schoolAccountDialogLambda42().trim()
        val superPassword = superUserPassword.schoolAccountDialogLambda44().trim()
        val superPhone = superUserPhoneNumber.schoolAccountDialogLambda46().trim()
        val superEmail = superUserEmail.schoolAccountDialogLambda48().trim()
        val superAddress = superUserAddress.schoolAccountDialogLambda50().trim()
        // When useCustomDomainBackend is false, this is empty instead of the typed text, so a
        // hidden value never reaches validation or onRegister.
        val normalizedApi = domainApiUrl.schoolAccountDialogLambda35().trim().takeIf { useCustomDomainBackend.schoolAccountDialogLambda61() }.orEmpty()

        val normalizedSpreadsheet = domainSpreadsheetId.schoolAccountDialogLambda38()
            .trim()
            .takeIf { useCustomDomainBackend.schoolAccountDialogLambda61() }
            .orEmpty()
        // Computed on every submit but reported only after all field checks pass, so a field error
        // always takes precedence.
        val syncError = validateSchoolSyncBackendInput(
            context = context,
            mode = syncBackendMode,
            rawServiceAccountEmail = "",
            rawSpreadsheetId = "",
            rawDomainApiUrl = normalizedApi,
            rawDomainSpreadsheetId = normalizedSpreadsheet
        )

        // Exactly one message is set per failed submit, from the first check that fails.
        if (normalizedName.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.school_form_error_name_required, orgNoun))
        } else if (normalizedAddress.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.school_form_error_address_required_dynamic, orgNoun))
        } else if (normalizedSchoolId.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.school_form_error_school_id_required))
        } else if (normalizedKeyId.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.school_form_error_key_required))
        } else if (superName.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_full_name_required))
        } else if (superUsername.length < 4) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_username_min))
        } else if (superPassword.length < 4) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_password_min))
        } else if (superPhone.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_phone_required))
        } else if (superEmail.isBlank() || !superEmail.contains("@")) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_email_invalid))
        } else if (superAddress.isBlank()) {
            errorMessage.schoolAccountDialogLambda53(context.getString(R.string.auth_msg_address_required))
        } else {
            if (syncError != null) {
                errorMessage.schoolAccountDialogLambda53(syncError)
                // Stops before onRegister, so a sync backend error blocks registration.
                return
            }
            // Arguments are positional and must match onRegister's order. npsn, phone, email and
            // principal name are trimmed but never checked, so they may be empty.
            onRegister(
                normalizedName,
                npsn.schoolAccountDialogLambda11().trim(),
                normalizedAddress,
                phone.schoolAccountDialogLambda17().trim(),
                email.schoolAccountDialogLambda20().trim(),
                principalName.schoolAccountDialogLambda23().trim(),
                normalizedSchoolId,
                normalizedKeyId,
                superName,
                superUsername,
                superPassword,
                superPhone,
                superEmail,
                superAddress,
                organizationModeRaw.schoolAccountDialogLambda58(),
                syncBackendMode,
                "",
                "",
                normalizedApi,
                normalizedSpreadsheet
            )
        }
    }
}
