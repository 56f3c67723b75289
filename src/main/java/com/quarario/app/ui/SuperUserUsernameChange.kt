/*
 * Stores edited super-user username text as typed and clears the shared error message, hiding any
 * stale error.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SuperUserUsernameChange(
    private val superUserUsername: MutableState<String>,
    private val errorMessage: MutableState<String?>,
) {
    operator fun invoke(it: String) {
        superUserUsername.value = it
        errorMessage.value = null
    }
}
