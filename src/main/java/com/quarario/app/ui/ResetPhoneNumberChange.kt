/*
 * Text-change handler that copies each new phone-number input into its shared state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ResetPhoneNumberChange(
    private val phoneNumber: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        phoneNumber.value = it
    }
}
