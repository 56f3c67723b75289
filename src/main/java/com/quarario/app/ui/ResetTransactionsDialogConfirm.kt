/*
 * Confirm action for the reset-transactions dialog that forwards the three text inputs to the
 * supplied callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ResetTransactionsDialogConfirm(
    private val onConfirmReset: (String, String, String) -> Unit,
    private val password: MutableState<String>,
    private val passwordConfirmation: MutableState<String>,
    private val phoneNumber: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Values are read when the action runs, so the latest typed text is sent, in the order
        // password, confirmation, phone.
        onConfirmReset(
            /* password = */ password.value,
            /* passwordConfirmation = */ passwordConfirmation.value,
            /* phoneNumber = */ phoneNumber.value,
        )
    }
}
