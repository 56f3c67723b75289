/*
 * Stores each title input as typed and resets the supplied field error message to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class TitleChangeAction(
    private val titleDelegate: MutableState<String>,
    private val fieldErrorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        titleDelegate.value = it
        fieldErrorMessageDelegate.value = null
    }
}
