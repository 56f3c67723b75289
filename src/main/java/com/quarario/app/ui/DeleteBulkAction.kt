/*
 * Runs a bulk delete through the view model with the request's items and result label, then clears
 * the pending request.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DeleteBulkAction(
    private val request: BulkScheduleDeleteRequest,
    private val pendingBulkDelete: MutableState<BulkScheduleDeleteRequest?>,
    private val viewModel: TeachingScheduleViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteMany(items = request.items, label = request.resultLabel)
        pendingBulkDelete.value = null
    }
}
