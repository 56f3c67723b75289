/*
 * Stores the captured schedule as the pending delete, which DeleteScheduleAction later deletes or
 * CancelPendingDeleteAction clears.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import com.quarario.app.data.TeachingScheduleEntity

internal class RequestScheduleDeleteAction(
    private val schedule: TeachingScheduleEntity,
    private val pendingDelete: MutableState<TeachingScheduleEntity?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = schedule
    }
}
