/*
 * Builds the body of the sign-in card as a reusable composable lambda with a ColumnScope receiver,
 * switching between a register form and a login form on one boolean state. Every field reads from
 * and writes back to a MutableState handed in by the caller, so the caller owns the input values
 * and this class only renders them and forwards edits through small helper lambdas. Loading,
 * validation and photo-processing flags are plain values or states that decide which controls are
 * enabled or flagged as errors. Submitting, toggling the mode and clearing the photo are each
 * delegated to a helper built from those same states and callbacks.
 */
package com.quarario.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarario.app.R

// Card content of the auth screen: register or login fields, the submit action and the mode toggle.
private class AuthScreenColumnContent(
    private val isActionLoading: Boolean,
    private val fullNameDelegate: MutableState<String>,
    private val usernameDelegate: MutableState<String>,
    private val usernameError: Boolean,
    private val passwordDelegate: MutableState<String>,
    private val passwordError: Boolean,
    private val organizationIdDelegate: MutableState<String>,
    private val organizationIdError: Boolean,
    private val organizationKeyIdDelegate: MutableState<String>,
    private val schoolKeyError: Boolean,
    private val phoneNumberDelegate: MutableState<String>,
    private val phoneError: Boolean,
    private val emailDelegate: MutableState<String>,
    private val emailError: Boolean,
    private val addressDelegate: MutableState<String>,
    private val addressError: Boolean,
    private val loginUserOptions: List<String>,
    private val isRegisterModeDelegate: MutableState<Boolean>,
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
    ) -> Unit,
    private val photoBase64Delegate: MutableState<String>,
    private val onLogin: (String, String, String, String) -> Unit,
    private val pickPhotoLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val isProcessingPhotoDelegate: MutableState<Boolean>,
    private val context: Context,
    private val photoStatusMessageDelegate: MutableState<String>,
    private val showForgotPasswordDialogDelegate: MutableState<Boolean>,
    private val onGuestLogin: () -> Unit,
    private val onClearStatusMessage: () -> Unit,
) : @Composable ColumnScope.() -> Unit {
    // The receiver scope handed in by the caller is not used for layout; everything is placed
    // inside the padded Column below. isActionLoading is a constructor value, so a change in
    // loading state only shows when a new instance with the new value is composed.
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        // Spacing of 10dp between children applies to both modes, so fields shown only in one mode
        // never leave an empty gap when hidden.
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The mode is read from the state on each composition, so flipping
            // isRegisterModeDelegate recomposes and adds or removes the full-name field.
            if (readRegisterMode(isRegisterModeDelegate)) {
                OutlinedTextField(
                    value = readFullName(fullNameDelegate),
                    onValueChange = fullNameChange(fullNameDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda1,
                    singleLine = true,
                )
            }

            // The username field appears in both modes and writes to the same state, so a name
            // typed in one mode is still there after toggling.
            OutlinedTextField(
                value = readUsername(usernameDelegate),
                onValueChange = usernameChange(usernameDelegate),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isActionLoading,
                label = ComposableSingletonsAuthScreensKt.lambda2,
                isError = usernameError,
                singleLine = true,
            )

            // The password field is also shared by both modes and is disabled together with the
            // other inputs while an action is loading.
            SecurePasswordField(
                value = readPassword(passwordDelegate),
                onValueChange = passwordChange(passwordDelegate),
                label = stringResource(R.string.auth_password),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isActionLoading,
                isError = passwordError,
            )

            // Register-only block: organization fields, photo picker, contact fields and the
            // pending-role note.
            if (readRegisterMode(isRegisterModeDelegate)) {
                // Bound to the same organization state as the login-mode field further down; only
                // the label differs, so the value follows the user across a mode switch.
                OutlinedTextField(
                    value = readOrganizationId(organizationIdDelegate),
                    onValueChange = organizationIdChange(organizationIdDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda3,
                    isError = organizationIdError,
                    singleLine = true,
                )

                // The error flag for this field comes from schoolKeyError, the same flag the
                // login-mode key field uses.
                OutlinedTextField(
                    value = readOrganizationKeyId(organizationKeyIdDelegate),
                    onValueChange = organizationKeyIdChange(organizationKeyIdDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda4,
                    isError = schoolKeyError,
                    singleLine = true,
                )

                // Avatar on the left and photo controls on the right; the right column takes the
                // remaining width through its weight.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The badge name falls back to the username when the full name is blank. For
                    // example, a full name of "   " with username "amy" gives the badge "amy".
                    UserAvatarBadge(
                        name = readFullName(fullNameDelegate).ifBlank { readUsername(usernameDelegate) },
                        photo = readPhotoBase64(photoBase64Delegate),
                        size = 56.dp,
                    )
                    // Weight 1f lets this column fill whatever width the 56dp badge and the 10dp
                    // gap leave in the row.
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Picking is blocked while a photo is still being processed or an
                            // action is loading, so a second pick cannot start over a running one.
                            Button(
                                onClick = pickPhotoClick(pickPhotoLauncher),
                                enabled = !readIsProcessingPhoto(isProcessingPhotoDelegate) &&
                                    !isActionLoading,
                                content = ComposableSingletonsAuthScreensKt.lambda5,
                            )

                            // The clear button is shown only when the stored photo string has
                            // non-whitespace content; an empty or blank string hides it.
                            if (readPhotoBase64(photoBase64Delegate).isNotBlank()) {
                                // Clearing is handed the photo state and the status-message state
                                // together, so both can be updated by the one click.
                                TextButton(
                                    onClick = clearPhotoClick(
                                        context,
                                        photoBase64Delegate,
                                        photoStatusMessageDelegate,
                                    ),
                                    enabled = !isActionLoading,
                                    content = ComposableSingletonsAuthScreensKt.lambda6,
                                )
                            }
                        }

                        // A blank status message falls back to the "photo not chosen" string, so
                        // this line never renders empty.
                        Text(
                            text = readPhotoStatusMessage(photoStatusMessageDelegate)
                                .ifBlank { stringResource(R.string.auth_photo_not_chosen) },
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }

                // Phone, email and address fields follow the same pattern: a caller-owned state
                // for the text and a separate boolean from the caller for the error highlight.
                OutlinedTextField(
                    value = readPhoneNumber(phoneNumberDelegate),
                    onValueChange = phoneNumberChange(phoneNumberDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda7,
                    isError = phoneError,
                    singleLine = true,
                )

                // The error highlight comes only from emailError; this field does no checking of
                // its own.
                OutlinedTextField(
                    value = readEmail(emailDelegate),
                    onValueChange = emailChange(emailDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda8,
                    isError = emailError,
                    singleLine = true,
                )

                // The address field is still single-line, so a typed line break does not widen the
                // form vertically.
                OutlinedTextField(
                    value = readAddress(addressDelegate),
                    onValueChange = addressChange(addressDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda9,
                    isError = addressError,
                    singleLine = true,
                )

                // Informational text only; it has no input and is always shown in register mode.
                Text(
                    text = stringResource(R.string.auth_role_pending),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            } else {
                // Login-mode organization field, sharing the state and error flag of the
                // register-mode field but with its own label.
                OutlinedTextField(
                    value = readOrganizationId(organizationIdDelegate),
                    onValueChange = organizationIdChange(organizationIdDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda10,
                    isError = organizationIdError,
                    singleLine = true,
                )

                // Same key state and schoolKeyError flag as the register-mode key field.
                OutlinedTextField(
                    value = readOrganizationKeyId(organizationKeyIdDelegate),
                    onValueChange = organizationKeyIdChange(organizationKeyIdDelegate),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isActionLoading,
                    label = ComposableSingletonsAuthScreensKt.lambda11,
                    isError = schoolKeyError,
                    singleLine = true,
                )

                // The quick-pick heading and chips appear only when at least one option was
                // supplied; an empty list hides both.
                if (loginUserOptions.isNotEmpty()) {
                    Text(
                        text = stringResource(R.string.auth_quick_pick_user),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    // Horizontal scrolling lets any number of chips fit in one row. The scroll
                    // state is remembered inside this branch, so it resets whenever the row leaves
                    // composition.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each option is copied into its own value so the click helper for each
                        // chip is built with that chip's username.
                        loginUserOptions.forEach { username: String ->
                            val selectedUsername = username
                            // A chip's click is built from its username and the username state,
                            // and its label comes from the same username.
                            AssistChip(
                                onClick = quickPickUser(
                                    selectedUsername,
                                    usernameDelegate,
                                ),
                                label = quickPickChipLabel(selectedUsername),
                            )
                        }
                    }
                }
            }

            // One submit button for both modes. It is given both callbacks, the mode state and
            // every field state, and the choice between onRegister and onLogin is left to
            // submitClick.
            Button(
                onClick = submitClick(
                    isActionLoading,
                    onRegister,
                    onLogin,
                    isRegisterModeDelegate,
                    fullNameDelegate,
                    usernameDelegate,
                    passwordDelegate,
                    organizationIdDelegate,
                    organizationKeyIdDelegate,
                    photoBase64Delegate,
                    phoneNumberDelegate,
                    emailDelegate,
                    addressDelegate,
                ),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isActionLoading && !readIsProcessingPhoto(isProcessingPhotoDelegate),
                content = authButtonContent(
                    isActionLoading,
                    isRegisterModeDelegate,
                ),
            )

            // The processing hint is shown for exactly as long as the submit button is disabled by
            // isActionLoading.
            if (isActionLoading) {
                Text(
                    text = stringResource(R.string.auth_processing),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            // Forgot-password and guest entry are offered only in login mode.
            if (!readRegisterMode(isRegisterModeDelegate)) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // This click is built only from the dialog-visibility state, so it affects
                    // whether the dialog is shown.
                    TextButton(
                        onClick = forgotPasswordClick(showForgotPasswordDialogDelegate),
                        enabled = !isActionLoading,
                        content = ComposableSingletonsAuthScreensKt.lambda12,
                    )

                    // The guest callback is passed through unchanged, with no field values.
                    TextButton(
                        onClick = onGuestLogin,
                        enabled = !isActionLoading,
                        content = ComposableSingletonsAuthScreensKt.lambda13,
                    )
                }
            }

            // The mode-toggle button gets the context, the clear-status callback and the mode,
            // photo and processing states, so switching modes can reset photo-related state in the
            // same click. Its label is chosen from the current mode, and it is aligned to the end
            // of the column.
            TextButton(
                onClick = secondaryClick(
                    context,
                    onClearStatusMessage,
                    isRegisterModeDelegate,
                    photoBase64Delegate,
                    photoStatusMessageDelegate,
                    isProcessingPhotoDelegate,
                ),
                modifier = Modifier.align(Alignment.End),
                enabled = !isActionLoading,
                content = secondaryActionLabel(isRegisterModeDelegate),
            )
        }
    }
}
