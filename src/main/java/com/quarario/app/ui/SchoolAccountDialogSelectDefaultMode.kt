package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SchoolAccountDialogSelectDefaultMode(
    private val syncBackendModeRawState: MutableState<String>,
    private val useCustomDomainBackendState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Both options use the domain backend; only the custom endpoint flag differs.
        syncBackendModeRawState.writeSyncBackendModeRaw("DOMAIN")
        // With the flag off, login ignores the custom URL and spreadsheet fields but keeps their
        // text.
        useCustomDomainBackendState.writeUseCustomDomainBackend(false)
        errorMessageState.writeErrorMessage(null)
    }
}
