/*
 * Click handler that opens the contact dialog by writing "contact" into the shared dialog state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SettingsScreenContactAction(
    private val dialogDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        dialogDelegate.value = "contact"
    }
}
