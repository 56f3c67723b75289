/*
 * Deletes the captured schedule through the view model, then clears the pending delete state that
 * RequestScheduleDeleteAction set for it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import com.quarario.app.data.TeachingScheduleEntity

internal class DeleteScheduleAction(
    private val schedule: TeachingScheduleEntity,
    private val pendingDelete: MutableState<TeachingScheduleEntity?>,
    private val viewModel: TeachingScheduleViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.delete(schedule)
        pendingDelete.value = null
    }
}
