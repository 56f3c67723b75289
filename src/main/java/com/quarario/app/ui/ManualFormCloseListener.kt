/*
 * Hides the manual form whenever the reported flag is true; a false value leaves the form state
 * unchanged.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ManualFormCloseListener(
    private val showManualForm: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(toVisible: Boolean) {
        if (toVisible) {
            showManualForm.value = false
        }
    }
}
