/*
 * Stores edited super-user phone text as typed, with no formatting, and clears the shared error
 * message.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SuperUserPhoneChange(
    private val superUserPhoneNumber: MutableState<String>,
    private val errorMessage: MutableState<String?>,
) {
    operator fun invoke(it: String) {
        superUserPhoneNumber.value = it
        errorMessage.value = null
    }
}
