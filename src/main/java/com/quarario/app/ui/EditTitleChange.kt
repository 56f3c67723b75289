/*
 * Stores each title input as typed, leaving surrounding spaces for the save step to trim, and
 * resets the shared edit error to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class EditTitleChange(
    private val editTitleDelegate: MutableState<String>,
    private val editErrorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editTitleDelegate.value = it
                                        editErrorMessageDelegate.value = null
    }
}
