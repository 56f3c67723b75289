/*
 * Writes PENDING into the shared status state, which PendingStatusLabel compares against to choose
 * its text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectStatusPendingAction(
    private val selectedStatus: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedStatus.value = "PENDING"
    }
}
