/*
 * Selects the custom domain endpoint. It sets the raw mode to DOMAIN, turns the custom flag on and
 * resets the error message to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SchoolAccountDialogSelectDomainMode(
    private val syncBackendModeRawState: MutableState<String>,
    private val useCustomDomainBackendState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        syncBackendModeRawState.writeSyncBackendModeRaw("DOMAIN")
        useCustomDomainBackendState.writeUseCustomDomainBackend(true)
        errorMessageState.writeErrorMessage(null)
    }
}
