/*
 * Stores edited super-user address text as typed and clears the shared error message on every
 * change.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SuperUserAddressChange(
    private val superUserAddress: MutableState<String>,
    private val errorMessage: MutableState<String?>,
) {
    operator fun invoke(it: String) {
        superUserAddress.value = it
        errorMessage.value = null
    }
}
