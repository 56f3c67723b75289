/*
 * Resets the shared pending single-schedule delete to null when invoked, undoing what
 * RequestScheduleDeleteAction stored there.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import com.quarario.app.data.TeachingScheduleEntity

internal class CancelPendingDeleteAction(
    private val pendingDelete: MutableState<TeachingScheduleEntity?>
) : () -> Unit {
    override fun invoke() {
        pendingDelete.value = null
    }
}
