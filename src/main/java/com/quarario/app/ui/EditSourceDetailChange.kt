/*
 * Stores each source-detail input untrimmed, because trimming waits until saving, and resets the
 * edit error shared with the other edit fields to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class EditSourceDetailChange(
    private val editSourceDetailDelegate: MutableState<String>,
    private val editErrorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editSourceDetailDelegate.value = it
                                        editErrorMessageDelegate.value = null
    }
}
