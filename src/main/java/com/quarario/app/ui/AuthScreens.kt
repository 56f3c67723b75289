/*
 * Provides the Compose login and registration screen, its forgot-password dialog, a password field
 * with a show/hide toggle and a full-screen spinner. AuthScreen keeps each form field in its own
 * state and does not authenticate anything itself: its buttons pass the raw field values to the
 * caller's callbacks, and the caller reports back through statusMessage. parseAuthStatus splits
 * that message into a code and a text. These decide which fields are flagged, which hint appears
 * and, in register mode, whether the form is saved to or cleared from AuthRegisterDraftStore.
 * processPhoto encodes a picked photo off the main thread, and the result is kept as a Base64
 * string with the form.
 */
package com.quarario.app.ui

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import com.quarario.app.R
import com.quarario.app.data.AuthRegisterDraft
import com.quarario.app.data.AuthRegisterDraftStore
import com.quarario.app.ui.theme.CybertrenTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Centred indeterminate spinner that fills all the space its parent gives it, used as a
 * whole-screen loading state.
 */
@Composable
fun FullScreenLoading() {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Single-line password input whose masking the user can switch off and on. The caller owns the
 * text and the error flag; only the visibility toggle lives here.
 */
@Composable
fun SecurePasswordField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    isError: Boolean = false
) {
    // Saved with rememberSaveable, so a revealed password stays revealed after rotation. Each call
    // site gets its own toggle, so the login field and the dialog's new-password field do not
    // share visibility.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        isError = isError,
        label = {
            Text(label)
        },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        visualTransformation = if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
        trailingIcon = {
            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                // The trailing icon is a plain text label rather than an icon, and it names the
                // action the tap will perform.
                Text(if (passwordVisible) "Hide" else "Show")
            }
        }
    )
}

/**
 * Stateful login/register form. The caller supplies initial ids, the current status message and
 * the loading flag, and it receives the field values through the callbacks. Apart from the draft
 * store, nothing is persisted here.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AuthScreen(
    initialSchoolId: String,
    initialSchoolKeyId: String = "",
    loginUserOptions: List<String> = emptyList(),
    organizationMode: String = "EDUCATION",
    initialRegisterMode: Boolean = false,
    statusMessage: String?,
    isActionLoading: Boolean,
    onLogin: (schoolId: String, schoolKeyId: String, username: String, password: String) -> Unit,
    onRegister: (
        fullName: String,
        username: String,
        password: String,
        schoolId: String,
        schoolKeyId: String,
        photoBase64: String,
        phoneNumber: String,
        email: String,
        address: String
    ) -> Unit,
    onRequestPasswordResetToken: (schoolId: String, username: String, email: String) -> Unit,
    onResetPasswordWithToken: (
        schoolId: String,
        username: String,
        resetToken: String,
        newPassword: String
    ) -> Unit,
    onGuestLogin: () -> Unit,
    onClearStatusMessage: () -> Unit,
    onOpenSchoolAccount: () -> Unit
) {
    // Keyed on the parameter, so a new initialRegisterMode from the caller resets the mode, while
    // the user's own toggle survives recreation.
    var isRegisterMode by rememberSaveable(initialRegisterMode) { mutableStateOf(initialRegisterMode) }
    var showForgotPasswordDialog by rememberSaveable { mutableStateOf(false) }

    var fullName by rememberSaveable { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // Keyed the same way: a changed initialSchoolId from the caller replaces whatever was typed.
    // The key id below behaves identically.
    var schoolId by rememberSaveable(initialSchoolId) { mutableStateOf(initialSchoolId) }
    var schoolKeyId by rememberSaveable(initialSchoolKeyId) { mutableStateOf(initialSchoolKeyId) }

    var photoBase64 by rememberSaveable { mutableStateOf("") }
    var photoStatusMessage by rememberSaveable { mutableStateOf("") }
    // Plain remember, unlike the saveable fields around it. After recreation this starts false
    // even if a saved status message still says processing, which the cleanup effect below relies
    // on.
    var isProcessingPhoto by remember { mutableStateOf(false) }
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var address by rememberSaveable { mutableStateOf("") }

    val scrollState = rememberScrollState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Built from the application context and remembered per context, so recomposition does not
    // create a new store each time.
    val draftStore = remember(context) { AuthRegisterDraftStore(context.applicationContext) }

    // Recomputed only when the message changes. For example, "AUTH_USERNAME_MIN|username minimal 4
    // karakter" gives the code "AUTH_USERNAME_MIN" and the text "username minimal 4 karakter".
    val (statusCode, statusText) = remember(statusMessage) { parseAuthStatus(statusMessage) }
    // Each flag below is true if either the code matches or the lowercased text contains a
    // keyword, in English or Indonesian. Several flags can be true at once; a text that mentions
    // both "username" and "password" flags both fields.
    val isSchoolIdError = remember(statusCode, statusText) {
        statusCode in setOf("AUTH_SCHOOL_ID_REQUIRED", "AUTH_SCHOOL_ID_MISMATCH") || "school id" in statusText.lowercase() || "id sekolah" in statusText.lowercase()
    }
    val isPasswordError = remember(statusCode, statusText) {
        statusCode == "AUTH_PASSWORD_MIN" || "password" in statusText.lowercase() || "kata sandi" in statusText.lowercase()
    }
    val isKeyIdError = remember(statusCode, statusText) {
        statusCode == "AUTH_KEY_ID_REQUIRED" || "key id" in statusText.lowercase() || "kunci" in statusText.lowercase()
    }
    val isPhoneError = remember(statusCode, statusText) {
        statusCode == "AUTH_PHONE_REQUIRED" || "phone" in statusText.lowercase() || "telepon" in statusText.lowercase()
    }
    val isEmailError = remember(statusCode, statusText) {
        statusCode == "AUTH_EMAIL_INVALID" || "email" in statusText.lowercase()
    }
    val isAddressError = remember(statusCode, statusText) {
        statusCode == "AUTH_ADDRESS_REQUIRED" || "address" in statusText.lowercase() || "alamat" in statusText.lowercase()
    }
    val isUsernameError = remember(statusCode, statusText) {
        statusCode in setOf("AUTH_USERNAME_MIN", "AUTH_USERNAME_TAKEN") || "username" in statusText.lowercase()
    }

    // GetContent hands back null when the user leaves the picker without choosing, and that case
    // changes nothing.
    val pickPhotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        isProcessingPhoto = true
        photoStatusMessage = context.getString(R.string.auth_photo_processing)
        // The coroutine runs in the composition's scope. processPhoto switches to the IO
        // dispatcher only for the encode and then calls back in this coroutine's context, so the
        // state writes happen where Compose expects them.
        scope.launch {
            processPhoto(context, uri) { result ->
                if (result.base64.isNotBlank()) {
                    photoBase64 = result.base64
                    photoStatusMessage = ""
                } else {
                    photoStatusMessage = context.getString(R.string.auth_photo_failed)
                }
                isProcessingPhoto = false
            }
        }
    }

    // A restored "processing" message has no running encode behind it, so it is cleared.
    LaunchedEffect(Unit) {
        // Compares against the localised string, so the check matches only text produced by the
        // same resource.
        if (!isProcessingPhoto && photoStatusMessage == context.getString(R.string.auth_photo_processing)) {
            photoStatusMessage = ""
        }
    }

    // Runs on first composition and on every switch of the mode. It only acts when entering
    // register mode, and then it overwrites the form with a saved draft if one exists.
    LaunchedEffect(isRegisterMode) {
        if (!isRegisterMode) return@LaunchedEffect
        draftStore.loadDraft()?.let { saved ->
            fullName = saved.fullName
            username = saved.username
            password = saved.password
            // Blank saved ids are skipped, so a draft saved without them does not wipe the ids the
            // caller supplied.
            if (saved.schoolId.isNotBlank()) {
                schoolId = saved.schoolId
            }
            if (saved.schoolKeyId.isNotBlank()) {
                schoolKeyId = saved.schoolKeyId
            }
            photoBase64 = saved.photoBase64
            phoneNumber = saved.phoneNumber
            email = saved.email
            address = saved.address

            // Restores the photo's status line so the user can see that a photo is already
            // attached without picking it again.
            if (saved.photoBase64.isNotBlank()) {
                photoStatusMessage = context.getString(R.string.auth_photo_ready)
            }
        }
    }

    // Decides from each new status whether to keep or drop the register draft. Example:
    // "AUTH_EMAIL_INVALID|..." starts with AUTH_, so the form is saved. A text with only a success
    // word clears the draft. The error test runs first, so text matching both is saved.
    LaunchedEffect(isRegisterMode, statusCode, statusText) {
        if (!isRegisterMode || statusText.isBlank()) return@LaunchedEffect
        val text = statusText.lowercase()
        val statusLooksError = statusCode.startsWith("AUTH_") || text.contains("gagal") || text.contains("tidak dapat") ||
            text.contains("tidak bisa") || text.contains("invalid") || text.contains("wajib") || text.contains("salah")
        val isSuccess = "berhasil" in text || "sukses" in text
        if (statusLooksError) {
            // The stored copy is trimmed, but the on-screen fields keep their untrimmed values
            // until a draft is loaded back.
            draftStore.saveDraft(
                AuthRegisterDraft(
                    fullName = fullName.trim(),
                    username = username.trim(),
                    password = password.trim(),
                    schoolId = schoolId.trim(),
                    schoolKeyId = schoolKeyId.trim(),
                    photoBase64 = photoBase64.trim(),
                    phoneNumber = phoneNumber.trim(),
                    email = email.trim(),
                    address = address.trim()
                )
            )
        } else if (isSuccess) {
            draftStore.clearDraft()
        }
    }

    // The column's insets are applied before verticalScroll, so the keyboard and navigation bar
    // shrink the viewport. The Scaffold padding comes after it, so that padding scrolls with the
    // content.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(title = { Text(if (isRegisterMode) "Register" else "Login") })
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding()
                .verticalScroll(scrollState)
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // One card holds every input and action. The register-only fields appear or vanish
            // inside it without changing the order of the shared ones.
            Card(
                shape = RoundedCornerShape(20.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
            ) {
                if (isRegisterMode) {
                    OutlinedTextField(
                        value = fullName,
                        onValueChange = { fullName = it },
                        label = { Text(stringResource(R.string.auth_full_name)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }

                // The label comes from organizationNoun with the current mode, so the same field
                // is named to suit the organisation type.
                OutlinedTextField(
                    value = schoolId,
                    onValueChange = { newValue -> schoolId = newValue },
                    isError = isSchoolIdError,
                    label = { Text(organizationNoun(organizationMode)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                OutlinedTextField(
                    value = username,
                    onValueChange = { newValue -> username = newValue },
                    isError = isUsernameError,
                    label = { Text(stringResource(R.string.auth_username)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )

                SecurePasswordField(
                    value = password,
                    onValueChange = { newValue -> password = newValue },
                    isError = isPasswordError,
                    label = stringResource(R.string.auth_password),
                    modifier = Modifier.fillMaxWidth()
                )

                // The key id field is shown only when registering. Login still passes schoolKeyId,
                // which then holds the initial or draft value the user cannot see.
                if (isRegisterMode) {
                    OutlinedTextField(
                        value = schoolKeyId,
                        onValueChange = { newValue -> schoolKeyId = newValue },
                        isError = isKeyIdError,
                        label = { Text(stringResource(R.string.auth_organization_key)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    OutlinedTextField(
                        value = phoneNumber,
                        onValueChange = { phoneNumber = it },
                        isError = isPhoneError,
                        label = { Text(stringResource(R.string.auth_phone)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    OutlinedTextField(
                        value = email,
                        onValueChange = { email = it },
                        isError = isEmailError,
                        label = { Text(stringResource(R.string.auth_email)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    OutlinedTextField(
                        value = address,
                        onValueChange = { address = it },
                        isError = isAddressError,
                        label = { Text(stringResource(R.string.auth_address)) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )

                    // Disabled while an encode is running, so a second pick cannot start a
                    // competing encode whose result would race the first.
                    Button(
                        onClick = { pickPhotoLauncher.launch("image/*") },
                        enabled = !isProcessingPhoto
                    ) {
                        Text(stringResource(R.string.auth_pick_photo))
                    }

                    if (photoStatusMessage.isNotBlank()) {
                        Text(photoStatusMessage)
                    }
                }

                // Values go to the callbacks exactly as typed, untrimmed. The button is disabled
                // while the caller reports an action in progress, which stops repeat submits.
                Button(
                    onClick = {
                        if (isRegisterMode) {
                            onRegister(
                                fullName,
                                username,
                                password,
                                schoolId,
                                schoolKeyId,
                                photoBase64,
                                phoneNumber,
                                email,
                                address
                            )
                        } else {
                            onLogin(schoolId, schoolKeyId, username, password)
                        }
                    },
                    enabled = !isActionLoading,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(if (isRegisterMode) "Register" else "Login")
                }

                // Switching back to login keeps the register fields filled. Switching into
                // register mode triggers the draft-loading effect again, which can overwrite what
                // was typed.
                TextButton(onClick = { isRegisterMode = !isRegisterMode }) {
                    Text(if (isRegisterMode) "Login" else "Register")
                }

                TextButton(onClick = { showForgotPasswordDialog = true }) {
                    Text("Forgot password?")
                }

                TextButton(onClick = onGuestLogin) {
                    Text(stringResource(R.string.auth_guest_login))
                }

                // The organisation accounts: log in to one, register one or switch between them.
                TextButton(onClick = onOpenSchoolAccount) {
                    Text(stringResource(R.string.auth_school_account))
                }
            }

            // Shows only the text part, so the code prefix never reaches the user. The OK button
            // asks the caller to clear the message, which also resets every error flag.
            if (statusText.isNotBlank()) {
                Card(
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                ) {
                    Text(statusText)
                    TextButton(onClick = onClearStatusMessage) {
                        Text("OK")
                    }
                }
            }

            // The hint uses the first matching flag in this order: organisation id, key, username,
            // password, phone, email, address. A status that flags both username and password
            // therefore shows only the username hint.
            if (isRegisterMode && statusText.isNotBlank()) {
                val helper = when {
                    isSchoolIdError -> stringResource(R.string.auth_hint_check_organization_id)
                    isKeyIdError -> stringResource(R.string.auth_hint_check_organization_key)
                    isUsernameError -> stringResource(R.string.auth_hint_check_username)
                    isPasswordError -> stringResource(R.string.auth_hint_check_password)
                    isPhoneError -> stringResource(R.string.auth_hint_check_phone)
                    isEmailError -> stringResource(R.string.auth_hint_check_email)
                    isAddressError -> stringResource(R.string.auth_hint_check_address)
                    else -> null
                }
                if (helper != null) {
                    Text(helper, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
                }
            }

            // Fixed bottom gap so the last element is not flush against the scroll edge.
            Box(modifier = Modifier.height(16.dp))
        }
    }

    // Drawn outside the Scaffold as an overlay dialog. A blank id field falls back to the caller's
    // initial id.
    if (showForgotPasswordDialog) {
        // The callbacks only forward. The dialog stays open after sending a token or resetting and
        // closes only through onDismiss.
        ForgotPasswordDialog(
            initialSchoolId = schoolId.ifBlank { initialSchoolId },
            organizationMode = organizationMode,
            onDismiss = { showForgotPasswordDialog = false },
            onRequestToken = { forgotSchoolId, forgotUsername, forgotEmail ->
                onRequestPasswordResetToken(forgotSchoolId, forgotUsername, forgotEmail)
            },
            onResetPassword = { forgotSchoolId, forgotUsername, token, newPassword ->
                onResetPasswordWithToken(forgotSchoolId, forgotUsername, token, newPassword)
            }
        )
    }
}

/**
 * Two-step password reset: request a token for the id, username and email, then enter the token
 * and a new password and confirm. Neither step checks its inputs here.
 */
@Composable
private fun ForgotPasswordDialog(
    initialSchoolId: String,
    organizationMode: String = "EDUCATION",
    onDismiss: () -> Unit,
    onRequestToken: (schoolId: String, username: String, email: String) -> Unit,
    onResetPassword: (schoolId: String, username: String, resetToken: String, newPassword: String) -> Unit
) {
    val orgNoun = organizationNoun(organizationMode)
    // All of this state is dropped when the dialog leaves composition, so reopening it starts
    // empty apart from the prefilled id.
    var dialogSchoolId by rememberSaveable(initialSchoolId) { mutableStateOf(initialSchoolId) }
    var username by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    var resetToken by rememberSaveable { mutableStateOf("") }
    var newPassword by rememberSaveable { mutableStateOf("") }

    // The confirm button performs the reset itself, and dismissing only hides the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                onClick = { onResetPassword(dialogSchoolId, username, resetToken, newPassword) }
            ) {
                Text("Reset")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("Cancel")
            }
        },
        title = {
            Text("Forgot password")
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = dialogSchoolId,
                    onValueChange = { v -> dialogSchoolId = v },
                    label = { Text(orgNoun) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                OutlinedTextField(
                    value = username,
                    onValueChange = { v -> username = v },
                    label = { Text(stringResource(R.string.auth_username)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                OutlinedTextField(
                    value = email,
                    onValueChange = { v -> email = v },
                    label = { Text(stringResource(R.string.auth_email)) },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // Sends the request with the current values and leaves the fields in place, so the
                // token can be typed below without retyping the rest.
                Button(
                    onClick = { onRequestToken(dialogSchoolId, username, email) },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text("Send token")
                }
                OutlinedTextField(
                    value = resetToken,
                    onValueChange = { v -> resetToken = v },
                    label = { Text("Token") },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true
                )
                // The dialog's password field has no error flag. Only the main screen reacts to
                // status codes.
                SecurePasswordField(
                    value = newPassword,
                    onValueChange = { v -> newPassword = v },
                    label = stringResource(R.string.auth_new_password),
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    )
}

/**
 * Design-time preview of the spinner inside the app theme.
 */
@Preview(showBackground = true, name = "FullScreenLoading")
@Composable
private fun FullScreenLoadingPreview() {
    CybertrenTheme {
        Surface(modifier = Modifier.fillMaxSize()) { FullScreenLoading() }
    }
}

/**
 * Login preview whose status message flags the username field. The hint row stays hidden because
 * it appears only in register mode.
 */
@Preview(showBackground = true, name = "AuthScreen Login", widthDp = 360, heightDp = 740)
@Composable
private fun AuthScreenPreview() {
    CybertrenTheme {
        Surface(modifier = Modifier.fillMaxSize()) {
            AuthScreen(
                initialSchoolId = "school-001",
                initialSchoolKeyId = "key-001",
                loginUserOptions = listOf("admin", "guru"),
                organizationMode = "EDUCATION",
                initialRegisterMode = false,
                statusMessage = "AUTH_USERNAME_MIN|username minimal 4 karakter",
                isActionLoading = false,
                onLogin = { _, _, _, _ -> },
                onRegister = { _, _, _, _, _, _, _, _, _ -> },
                onRequestPasswordResetToken = { _, _, _ -> },
                onResetPasswordWithToken = { _, _, _, _ -> },
                onGuestLogin = {},
                onClearStatusMessage = {},
                onOpenSchoolAccount = {}
            )
        }
    }
}

// Splits "CODE|message" into (code, message); without a code prefix the whole text is the message.
private fun parseAuthStatus(raw: String?): Pair<String, String> {
    // A null input is treated as empty. Both null and whitespace give two empty strings, and that
    // result hides the status card.
    val text = (raw ?: "").trim()
    if (text.isBlank()) {
        return "" to ""
    }
    val separatorIndex = text.indexOf('|')
    // Index 0 means the text starts with the separator, so there is no code. For example, "|oops"
    // gives an empty code and the message "|oops", separator included.
    if (separatorIndex <= 0) {
        return "" to text
    }
    val code = text.substring(0, separatorIndex).trim()
    // Only the first separator splits the text. Later ones stay in the message, so "A|b|c" gives
    // the code "A" and the message "b|c".
    val message = text.substring(separatorIndex + 1).trim()
    // When nothing follows the separator, the whole text is shown instead. For example, "AUTH_X|"
    // gives the code "AUTH_X" and the message "AUTH_X|".
    return code to (if (message.isNotBlank()) message else text)
}

/** The picked photo, encoded small enough to store with the account; blank when it can't be read. */
private class ProcessedPhoto(val base64: String)

/**
 * Encodes on the IO dispatcher and delivers the result back in the caller's context. A null from
 * the encoder becomes an empty string, which callers treat as a failed read.
 */
private suspend fun processPhoto(context: Context, uri: Uri, onResult: (ProcessedPhoto) -> Unit) {
    val base64 = withContext(Dispatchers.IO) { encodeProfilePhotoToBase64(context, uri) }
    onResult(ProcessedPhoto(base64.orEmpty()))
}
