/*
 * Writing false to the shared state recomposes its readers, so the confirmation disappears from
 * view.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Hides the delete confirmation in `AttendanceRecordDetailDialog`.
 */
internal class HideDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
