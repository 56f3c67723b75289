/*
 * Stores edited super-user full-name text as typed and clears the shared error message, hiding any
 * stale error.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SuperUserFullNameChange(
    private val superUserFullName: MutableState<String>,
    private val errorMessage: MutableState<String?>,
) {
    operator fun invoke(it: String) {
        superUserFullName.value = it
        errorMessage.value = null
    }
}
