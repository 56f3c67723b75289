/*
 * Click handler that opens the privacy dialog by writing "privacy" into the shared dialog state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenPrivacyAction(
    private val dialogDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        dialogDelegate.value = "privacy"
    }
}
