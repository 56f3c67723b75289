/*
 * Click handler that opens the refresh dialog by writing "refresh" into the shared dialog state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenRefreshAction(
    private val dialogDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        dialogDelegate.value = "refresh"
    }
}
