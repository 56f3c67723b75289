/*
 * Switches the auth entry mode to LOGIN and then raises the flag that shows the auth screen. The
 * mode is set before the visibility flag is raised.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ShowLoginScreenAction(
    private val authEntryModeDelegate: MutableState<AuthEntryMode>,
    private val showAuthScreenDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        authEntryModeDelegate.value = AuthEntryMode.LOGIN
        showAuthScreenDelegate.value = true
    }
}
