/*
 * Renders the registration form for a new organisation account and its first superuser as one
 * Compose column. It reads and writes state holders that the caller creates and passes in. Every
 * text field shows its holder's current value and sends edits to a small handler object built from
 * that holder and the shared errorMessage holder. Two chips send taps to mode setters over
 * organizationModeRaw. The register button passes the holders to SchoolAccountDialogSubmitAction,
 * along with context, the backend mode, orgNoun and the onRegister callback, so text typed here
 * and values set elsewhere reach registration through the same holders.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.quarario.app.R
import com.quarario.app.data.SchoolSyncBackendMode

/**
 * Holds references to MutableState owned by the caller rather than state of its own, so anything
 * the handlers write is visible to the caller and to any other code holding the same instances.
 * schoolId, keyId, useCustomDomainBackend, domainApiUrl and domainSpreadsheetId get no input field
 * here; they are only forwarded to the submit action, so their values must be set elsewhere before
 * the button is pressed. syncBackendMode and orgNoun are plain values fixed at construction.
 * onRegister takes fifteen strings, then the backend mode, then four more strings.
 */
internal class SchoolAccountRegisterColumn(
    private val schoolName: MutableState<String>,
    private val errorMessage: MutableState<String?>,
    private val npsn: MutableState<String>,
    private val address: MutableState<String>,
    private val phone: MutableState<String>,
    private val email: MutableState<String>,
    private val principalName: MutableState<String>,
    private val superUserFullName: MutableState<String>,
    private val superUserUsername: MutableState<String>,
    private val superUserPassword: MutableState<String>,
    private val superUserPhoneNumber: MutableState<String>,
    private val superUserEmail: MutableState<String>,
    private val superUserAddress: MutableState<String>,
    private val organizationModeRaw: MutableState<String>,
    private val orgNoun: String,
    private val context: Context,
    private val syncBackendMode: SchoolSyncBackendMode,
    private val onRegister: (String, String, String, String, String, String, String, String, String, String, String, String, String, String, String, SchoolSyncBackendMode, String, String, String, String) -> Unit,
    private val schoolId: MutableState<String>,
    private val keyId: MutableState<String>,
    private val useCustomDomainBackend: MutableState<Boolean>,
    private val domainApiUrl: MutableState<String>,
    private val domainSpreadsheetId: MutableState<String>
) {
    /**
     * Must run inside composition because it calls stringResource, remember and MaterialTheme.
     * Each field reads its holder's value while composing, so a change to any of those holders
     * recomposes this function.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // A single vertical stack with 8 dp between children keeps the headings, chips, fields and
        // button evenly spaced; the 12 dp padding applies to the whole form.
        Column(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                stringResource(R.string.school_form_register_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge
            )
            Text(
                stringResource(R.string.organization_mode_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelMedium
            )
            // Organization mode selector chips
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                AssistChip(
                    onClick = remember(organizationModeRaw) {
                        // remember keyed on the holder keeps the same bound invoke reference
                        // across recompositions, so the chip's onClick keeps its identity until a
                        // different organizationModeRaw instance is passed in.
                        SetEducationMode(organizationModeRaw)::invoke
                    },
                    label = { OrganizationModeEducationLabel(organizationModeRaw)() }
                )
                AssistChip(
                    onClick = remember(organizationModeRaw) {
                        // Built the same way as the education chip, and its setter gets the same
                        // organizationModeRaw holder, so both chips act on one shared value.
                        SetBusinessMode(organizationModeRaw)::invoke
                    },
                    label = { OrganizationModeBusinessLabel(organizationModeRaw)() }
                )
            }
            OutlinedTextField(
                value = schoolName.value,
                onValueChange = remember(schoolName, errorMessage) {
                    // This handler object is passed directly rather than through ::invoke, so its
                    // type must itself be a (String) -> Unit function. The other fields use a
                    // bound invoke reference instead. Both forms are remembered per holder, so the
                    // callback keeps its identity between recompositions.
                    SchoolAccountDialogSchoolNameChanged(schoolName, errorMessage)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { SchoolAccountDialogNameLabel(orgNoun)() },
                singleLine = true
            )
            OutlinedTextField(
                value = npsn.value,
                onValueChange = remember(npsn, errorMessage) {
                    // The label here is a plain string resource. By contrast, the name, address,
                    // phone, email and principal labels are built from orgNoun.
                    SchoolAccountDialogNpsnChanged(npsn, errorMessage)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.school_form_npsn_optional)) },
                singleLine = true
            )
            OutlinedTextField(
                value = address.value,
                onValueChange = remember(address, errorMessage) {
                    SchoolAccountDialogAddressChanged(address, errorMessage)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { SchoolAccountDialogAddressLabel(orgNoun)() },
                singleLine = true
            )
            OutlinedTextField(
                value = phone.value,
                onValueChange = remember(phone, errorMessage) {
                    SchoolAccountDialogPhoneChanged(phone, errorMessage)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { SchoolAccountDialogPhoneLabel(orgNoun)() },
                singleLine = true
            )
            OutlinedTextField(
                value = email.value,
                onValueChange = remember(email, errorMessage) {
                    SchoolAccountDialogEmailChanged(email, errorMessage)
                },
                modifier = Modifier.fillMaxWidth(),
                label = { EmailLabel(orgNoun)() },
                singleLine = true
            )
            OutlinedTextField(
                value = principalName.value,
                onValueChange = remember(principalName, errorMessage) {
                    // Last field of the organisation block; everything after the two headings
                    // below belongs to the superuser account.
                    PrincipalNameChange(principalName, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { PrincipalLabel(orgNoun)() },
                singleLine = true
            )
            // Starts the superuser section, whose holders are forwarded to the submit action
            // together with the organisation fields.
            Text(
                stringResource(R.string.school_form_superuser_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge
            )
            Text(
                stringResource(R.string.school_form_superuser_desc),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            OutlinedTextField(
                value = superUserFullName.value,
                onValueChange = remember(superUserFullName, errorMessage) {
                    // Superuser labels are fixed auth_* resources and do not take orgNoun, so
                    // their wording stays the same in either organisation mode.
                    SuperUserFullNameChange(superUserFullName, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_full_name)) },
                singleLine = true
            )
            OutlinedTextField(
                value = superUserUsername.value,
                onValueChange = remember(superUserUsername, errorMessage) {
                    SuperUserUsernameChange(superUserUsername, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_username)) },
                singleLine = true
            )
            // The password goes through SecurePasswordField instead of OutlinedTextField, so its
            // arguments are prepared first. stringResource is called here, in composition, because
            // it is composable and could not be read inside a callback.
            val password = superUserPassword.value
            val passwordModifier = Modifier.fillMaxWidth()
            val passwordLabel = stringResource(R.string.auth_password)
            val onPasswordChange = remember(superUserPassword, errorMessage) {
                // Remembered on the same keys as the other field handlers, so SecurePasswordField
                // receives a stable callback between recompositions.
                SuperUserPasswordChange(superUserPassword, errorMessage)::invoke
            }
            // Arguments are positional in the order value, change callback, label text, modifier,
            // so keep that order if this call changes.
            SecurePasswordField(password, onPasswordChange, passwordLabel, passwordModifier)
            OutlinedTextField(
                value = superUserPhoneNumber.value,
                onValueChange = remember(superUserPhoneNumber, errorMessage) {
                    // The superuser's phone, email and address live in holders separate from the
                    // organisation's phone, email and address above, and the submit action
                    // receives both sets.
                    SuperUserPhoneChange(superUserPhoneNumber, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_phone)) },
                singleLine = true
            )
            OutlinedTextField(
                value = superUserEmail.value,
                onValueChange = remember(superUserEmail, errorMessage) {
                    SuperUserEmailChange(superUserEmail, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_email)) },
                singleLine = true
            )
            OutlinedTextField(
                value = superUserAddress.value,
                onValueChange = remember(superUserAddress, errorMessage) {
                    // Last superuser field. Like the others, an edit here also hands errorMessage
                    // to its handler, because the shared error holder is one of its keys.
                    SuperUserAddressChange(superUserAddress, errorMessage)::invoke
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.auth_address)) },
                singleLine = true
            )
            // This handler is not remembered, so a new one is built on every recomposition. It is
            // given the state holders themselves, not their current values. The argument list is
            // positional and almost all of it is MutableState<String>, so swapping two entries
            // still compiles but sends text to the wrong parameter. Its order deliberately differs
            // from the constructor's, so check it against SchoolAccountDialogSubmitAction's
            // parameter list rather than this class.
            Button(
                onClick = SchoolAccountDialogSubmitAction(
                    context,
                    syncBackendMode,
                    orgNoun,
                    onRegister,
                    schoolName,
                    address,
                    schoolId,
                    keyId,
                    superUserFullName,
                    superUserUsername,
                    superUserPassword,
                    superUserPhoneNumber,
                    superUserEmail,
                    superUserAddress,
                    useCustomDomainBackend,
                    domainApiUrl,
                    domainSpreadsheetId,
                    errorMessage,
                    npsn,
                    phone,
                    email,
                    principalName,
                    organizationModeRaw
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                // This is only the button's text; all of the click behaviour comes from the submit
                // action object passed as onClick.
                Text(stringResource(R.string.school_form_register_account))
            }
        }
    }
}
