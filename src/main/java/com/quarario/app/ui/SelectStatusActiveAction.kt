/*
 * Writes ACTIVE into the shared status state, which ActiveStatusLabel compares against to choose
 * its text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectStatusActiveAction(
    private val selectedStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedStatus.value = "ACTIVE"
    }
}
