/*
 * A function object that creates a new Compose Boolean state, false at the start, on each
 * invocation.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * ── Attendance confirm dialog ──────────────────────────────────────────────
 */
object ShowAttendanceConfirmDialog : () -> MutableState<Boolean> {
    /**
     * Writing the returned state recomposes the composables that read it.
     */
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
