package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quarario.app.R

// Asks for the password, its repetition and a phone number before the transactions are reset.
@Composable
private fun ResetTransactionsDialog(
    onDismiss: () -> Unit,
    onConfirmReset: (String, String, String) -> Unit
) {
    // rememberSaveable keeps each field's text across recomposition and activity recreation, so
    // rotating the screen does not clear the input.
    var password by rememberSaveable { mutableStateOf("") }
    var passwordConfirmation by rememberSaveable { mutableStateOf("") }
    var phoneNumber by rememberSaveable { mutableStateOf("") }
    // Only blank input disables the button. This dialog never checks that the two passwords match
    // or that the phone number is valid. onConfirmReset gets the raw text, including any
    // surrounding whitespace.
    val canSubmit = password.isNotBlank() &&
        passwordConfirmation.isNotBlank() &&
        phoneNumber.isNotBlank()
    // Tapping outside or pressing back calls onDismiss, just like Cancel. Confirm passes password,
    // repetition and phone, in that order.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = canSubmit,
                onClick = { onConfirmReset(password, passwordConfirmation, phoneNumber) }
            ) { Text(stringResource(R.string.settings_reset_transactions_confirm)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.settings_reset_transactions_cancel)) } },
        title = { Text(stringResource(R.string.settings_reset_transactions_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.settings_reset_transactions_message))
                SecurePasswordField(
                    value = password,
                    onValueChange = { password = it },
                    label = stringResource(R.string.auth_password)
                )
                SecurePasswordField(
                    value = passwordConfirmation,
                    onValueChange = { passwordConfirmation = it },
                    label = stringResource(R.string.settings_reset_transactions_password_repeat)
                )
                // KeyboardType.Phone only chooses the keyboard. Letters typed or pasted still
                // reach phoneNumber unfiltered.
                OutlinedTextField(
                    value = phoneNumber,
                    onValueChange = { phoneNumber = it },
                    label = { Text(stringResource(R.string.settings_reset_transactions_phone)) },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true
                )
            }
        }
    )
}
