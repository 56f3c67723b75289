/*
 * Text field handler that stores the key ID as typed, without trimming, and resets the error
 * message to null on every change.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SchoolAccountDialogKeyIdChange(
    private val keyIdState: MutableState<String>,
    private val errorMessageState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        keyIdState.writeKeyId(newValue)
        errorMessageState.writeErrorMessage(null)
    }
}
