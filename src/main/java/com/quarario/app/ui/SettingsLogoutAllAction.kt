/*
 * Writes "logout_all" into the nullable dialog state, replacing any value it held before.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsLogoutAllAction(private val dialogState: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        dialogState.value = "logout_all"
    }
}
