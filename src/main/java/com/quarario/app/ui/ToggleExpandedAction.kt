package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Toggles the expanded state in `AttendanceRecordSection`.
 */
internal class ToggleExpandedAction(
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    /**
     * Reads the current value and writes its negation, so each call flips it once.
     */
    override fun invoke() {
        expanded.value = !expanded.value
    }
}
