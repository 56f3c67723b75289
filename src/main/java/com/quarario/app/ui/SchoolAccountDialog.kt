/*
 * Builds the organisation account dialog and the check it runs on sync backend input. Every form
 * field lives in state remembered by the dialog and is handed to small handler classes, which
 * write through the extension writers at the bottom and set or clear the shared error message. The
 * login and register forms share the id, key and backend fields, so either submit uses what was
 * typed above. A submit records the active id and raises a pending flag before calling out. An
 * effect then watches the active id and the loading flag, and closes the dialog once a different
 * organisation, the typed one, has become active.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.SchoolSyncBackendMode

/**
 * Logs in to an organisation with its id and key and the sync backend its data goes to, or, with
 * the register form open, registers a new organisation with its super user. Opened on a saved
 * account, the id and key start from it. After a submit the dialog shows the action's message and
 * closes once the action is over and its organisation has become the active one.
 */
@Composable
internal fun SchoolAccountDialog(
    account: SchoolAccount?,
    organizationMode: String,
    activeSchoolId: String,
    statusMessage: String?,
    isActionLoading: Boolean,
    onDismiss: () -> Unit,
    onLogin: (String, String, SchoolSyncBackendMode, String, String, String, String) -> Unit,
    onRegister: (String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, SchoolSyncBackendMode, String, String, String, String) -> Unit
) {
    val context = LocalContext.current
    // Remembered without keys, so these start from the account given on first composition and keep
    // the user's edits after that, even if the account argument changes.
    val schoolId = remember { mutableStateOf(account?.schoolId.orEmpty()) }
    val keyId = remember { mutableStateOf(account?.keyId.orEmpty()) }
    // Login starts in the domain mode, with the custom domain fields hidden.
    val syncBackendModeRaw = remember { mutableStateOf(SchoolSyncBackendMode.DOMAIN.name) }
    val useCustomDomainBackend = remember { mutableStateOf(false) }
    val domainApiUrl = remember { mutableStateOf("") }
    val domainSpreadsheetId = remember { mutableStateOf("") }
    val errorMessage = remember { SchoolAccountDialogErrorMessageState() }
    val showRegisterForm = remember { SchoolAuthDialogStartInRegisterInitializer() }
    val pendingAutoClose = remember { SchoolAuthPendingAutoCloseInitializer() }
    // Holds the active id at the moment of the last submit, so the close check can tell a newly
    // activated organisation from the one already active.
    val activeIdAtSubmit = remember { mutableStateOf("") }

    val schoolName = remember { mutableStateOf("") }
    val npsn = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val principalName = remember { mutableStateOf("") }
    val superUserFullName = remember { SuperUserFullNameState() }
    val superUserUsername = remember { SuperUserUsernameState() }
    val superUserPassword = remember { SuperUserPasswordState() }
    val superUserPhoneNumber = remember { SuperUserPhoneNumberState() }
    val superUserEmail = remember { SchoolAccountDialogSuperUserEmailState() }
    val superUserAddress = remember { SchoolAccountDialogSuperUserAddressState() }
    val organizationModeRaw = remember { mutableStateOf(organizationMode) }

    // Parsed again on each recomposition from the raw name the mode chips write.
    val syncBackendMode = SchoolSyncBackendMode.fromRaw(syncBackendModeRaw.value)
    val orgNoun = organizationNoun(organizationModeRaw.value)

    // Restarts whenever the active id or the loading flag changes, so the check runs again after
    // each step of an action.
    LaunchedEffect(activeSchoolId, isActionLoading) {
        // Example: with abc active, a submit for XYZ closes the dialog once loading ends and the
        // active id becomes xyz, since case is ignored and the typed id is trimmed. A repeated
        // submit for abc never closes it, because the active id still equals the one saved at
        // submit.
        if (pendingAutoClose.value && !isActionLoading && activeSchoolId.equals(schoolId.value.trim(), ignoreCase = true) &&
            !activeSchoolId.equals(activeIdAtSubmit.value, ignoreCase = true)
        ) {
            onDismiss()
        }
    }

    // The only button is a close button; submits happen through the buttons inside the text area.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_close)) }
        },
        title = { Text(stringResource(R.string.school_account_dialog_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(stringResource(R.string.school_account_dialog_desc), style = MaterialTheme.typography.bodySmall)
                // The change handler is remembered against its two states, so the same instance is
                // reused across recompositions.
                OutlinedTextField(
                    value = schoolId.value,
                    onValueChange = remember(schoolId, errorMessage) { SchoolAccountDialogSchoolIdChange(schoolId, errorMessage) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.school_account_id_label)) },
                    singleLine = true
                )
                OutlinedTextField(
                    value = keyId.value,
                    onValueChange = remember(keyId, errorMessage) { SchoolAccountDialogKeyIdChange(keyId, errorMessage) },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.auth_school_key_id)) },
                    singleLine = true
                )
                Text(stringResource(R.string.school_sync_backend_title), style = MaterialTheme.typography.labelMedium)
                Text(stringResource(R.string.school_sync_backend_desc), style = MaterialTheme.typography.bodySmall)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    AssistChip(
                        onClick = SchoolAccountDialogSelectDefaultMode(syncBackendModeRaw, useCustomDomainBackend, errorMessage),
                        label = { SchoolAccountDialogAutoModeText(context, useCustomDomainBackend)() }
                    )
                    AssistChip(
                        onClick = SchoolAccountDialogSelectDomainMode(syncBackendModeRaw, useCustomDomainBackend, errorMessage),
                        label = { SchoolAccountDialogDomainModeText(context, useCustomDomainBackend)() }
                    )
                }
                // The domain URL and spreadsheet fields appear only while the custom domain choice
                // is on, and their text stays in state while they are hidden.
                if (useCustomDomainBackend.value) {
                    OutlinedTextField(
                        value = domainApiUrl.value,
                        onValueChange = SchoolAccountDialogApiUrlChange(domainApiUrl, errorMessage),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.school_sync_domain_api_url)) },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = domainSpreadsheetId.value,
                        onValueChange = SchoolAccountDialogSpreadsheetIdChange(domainSpreadsheetId, errorMessage),
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(stringResource(R.string.school_sync_domain_sheet_id)) },
                        singleLine = true
                    )
                }
                // A submit that passes the checks marks the dialog to close when its action is over.
                Button(
                    onClick = SchoolAccountDialogLoginAction(
                        context,
                        syncBackendMode,
                        { id, key, mode, scriptUrl, spreadsheetId, apiUrl, sheetId ->
                            activeIdAtSubmit.value = activeSchoolId
                            // The saved id and the flag are set before onLogin runs, so the effect
                            // compares against the id that was active before the action.
                            pendingAutoClose.value = true
                            onLogin(id, key, mode, scriptUrl, spreadsheetId, apiUrl, sheetId)
                        },
                        schoolId,
                        keyId,
                        useCustomDomainBackend,
                        domainApiUrl,
                        domainSpreadsheetId,
                        errorMessage
                    ),
                    enabled = !isActionLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.home_school_accounts_login_button))
                }
                TextButton(onClick = SchoolAccountDialogToggleRegisterForm(showRegisterForm, errorMessage)) {
                    with(RegisterToggleText(showRegisterForm)) { invoke() }
                }
                if (showRegisterForm.value) {
                    Card {
                        // Builds the register column from the same id, key and backend states as
                        // the login form, then calls it on this ColumnScope to place it in the
                        // card.
                        SchoolAccountRegisterColumn(
                            schoolName, errorMessage, npsn, address, phone, email, principalName,
                            superUserFullName, superUserUsername, superUserPassword, superUserPhoneNumber, superUserEmail, superUserAddress,
                            organizationModeRaw, orgNoun, context, syncBackendMode,
                            { name, npsnValue, addressValue, phoneValue, emailValue, principal, id, key, superName, superUsername,
                                superPassword, superPhone, superEmail, superAddress, mode, backendMode, scriptUrl, spreadsheetId, apiUrl, sheetId ->
                                activeIdAtSubmit.value = activeSchoolId
                                // Same order as the login submit: save the active id, raise the
                                // flag, then register.
                                pendingAutoClose.value = true
                                onRegister(
                                    name, npsnValue, addressValue, phoneValue, emailValue, principal, id, key, superName, superUsername,
                                    superPassword, superPhone, superEmail, superAddress, mode, backendMode, scriptUrl, spreadsheetId, apiUrl, sheetId
                                )
                            },
                            schoolId, keyId, useCustomDomainBackend, domainApiUrl, domainSpreadsheetId
                        )(this)
                    }
                }
                // A check's message first; after a submit, the action's own message.
                (errorMessage.value ?: statusMessage?.takeIf { pendingAutoClose.value })?.let {
                    Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    )
}

/**
 * The message for sync backend input the mode cannot use, or null when it will do. Only the API
 * URLs decide, as in the stored sync settings: the Apps Script mode needs its URL, both modes need
 * both URLs, and a domain spreadsheet needs its domain URL. Blank domain fields leave the route to
 * the one the organisation's login returns.
 */
internal fun validateSchoolSyncBackendInput(
    context: Context,
    mode: SchoolSyncBackendMode,
    scriptUrl: String,
    spreadsheetId: String,
    domainApiUrl: String,
    domainSpreadsheetId: String
): String? = when (mode) {
    // Example: GSCRIPT with a blank script URL gives the required message, and with a filled one
    // gives null.
    SchoolSyncBackendMode.GSCRIPT -> context.getString(R.string.school_sync_error_gscript_required).takeIf { scriptUrl.isBlank() }
    // Either URL being blank fails; the spreadsheet ids are not checked.
    SchoolSyncBackendMode.BOTH -> context.getString(R.string.school_sync_error_both_required).takeIf { scriptUrl.isBlank() || domainApiUrl.isBlank() }
    // Only a domain spreadsheet id without a domain URL fails; both blank gives null.
    SchoolSyncBackendMode.DOMAIN -> context.getString(R.string.school_sync_error_domain_required).takeIf { domainApiUrl.isBlank() && domainSpreadsheetId.isNotBlank() }
}

// The dialog's state reads and writes under the names its pieces call them by.
internal fun <T> MutableState<T>.read(): T = value
/**
 * Each writer only assigns value and applies to any state of its type, so writeSchoolId works on
 * any MutableState<String>.
 */
internal fun MutableState<String?>.writeErrorMessage(message: String?) { value = message }
internal fun MutableState<String>.writeSyncBackendModeRaw(mode: String) { value = mode }
internal fun MutableState<Boolean>.writeUseCustomDomainBackend(enabled: Boolean) { value = enabled }
internal fun MutableState<String>.writeDomainApiUrl(url: String) { value = url }
internal fun MutableState<String>.writeDomainSpreadsheetId(id: String) { value = id }
internal fun MutableState<String>.writeSchoolId(id: String) { value = id }
internal fun MutableState<String>.writeKeyId(id: String) { value = id }
internal fun MutableState<Boolean>.writeShowRegisterForm(show: Boolean) { value = show }
