/*
 * Resets the shared pending bulk-delete request to null each time it is invoked as a callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CancelPendingBulkDeleteAction(
    private val pendingBulkDelete: MutableState<BulkScheduleDeleteRequest?>
) : () -> Unit {
    override fun invoke() {
        pendingBulkDelete.value = null
    }
}
