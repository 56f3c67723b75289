/*
 * Login handler: it trims the form values, validates them and then either writes one error message
 * or calls onLogin. The backend mode comes from the constructor rather than from a state.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolSyncBackendMode

internal class SchoolAccountDialogLoginAction(
    private val context: Context,
    private val syncBackendMode: SchoolSyncBackendMode,
    private val onLogin: (String, String, SchoolSyncBackendMode, String, String, String, String) -> Unit,
    private val schoolIdState: MutableState<String>,
    private val keyIdState: MutableState<String>,
    private val useCustomDomainBackendState: MutableState<Boolean>,
    private val domainApiUrlState: MutableState<String>,
    private val domainSpreadsheetIdState: MutableState<String>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val trimmedSchoolId = schoolIdState.read().trim()
        val trimmedKeyId = keyIdState.read().trim()
        // With the custom flag off, both domain fields become empty strings whatever was typed, so
        // that text is neither validated nor sent.
        val trimmedDomainApiUrl = if (useCustomDomainBackendState.read()) domainApiUrlState.read().trim() else ""
        val trimmedDomainSpreadsheetId = if (useCustomDomainBackendState.read()) domainSpreadsheetIdState.read().trim() else ""
        // The script URL and spreadsheet ID arguments are always empty here.
        val backendValidationMessage = validateSchoolSyncBackendInput(
            context = context,
            mode = syncBackendMode,
            scriptUrl = "",
            spreadsheetId = "",
            domainApiUrl = trimmedDomainApiUrl,
            domainSpreadsheetId = trimmedDomainSpreadsheetId
        )
        // Only the first failure is reported, so a blank school ID hides a blank key, which in
        // turn hides a backend message.
        when {
            trimmedSchoolId.isBlank() -> {
                errorMessageState.writeErrorMessage(context.getString(com.quarario.app.R.string.school_form_error_school_id_required))
            }

            trimmedKeyId.isBlank() -> {
                errorMessageState.writeErrorMessage(context.getString(com.quarario.app.R.string.school_form_error_key_required))
            }

            backendValidationMessage != null -> {
                errorMessageState.writeErrorMessage(backendValidationMessage)
            }

            else -> {
                // onLogin receives two empty strings between the mode and the domain fields.
                onLogin(trimmedSchoolId, trimmedKeyId, syncBackendMode, "", "", trimmedDomainApiUrl, trimmedDomainSpreadsheetId)
            }
        }
    }
}
