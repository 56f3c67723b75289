/*
 * Writing true to the shared state recomposes its readers; HideDeleteConfirmAction writes false to
 * the same flag.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Shows the delete confirmation in `AttendanceRecordDetailDialog`.
 */
internal class ShowDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = true
    }
}
