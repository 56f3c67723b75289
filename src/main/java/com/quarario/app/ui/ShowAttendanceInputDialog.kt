/*
 * Calling the object builds an independent observable Boolean state initialized to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * ── Attendance input dialog ────────────────────────────────────────────────
 */
object ShowAttendanceInputDialog : () -> MutableState<Boolean> {
    /**
     * A second call does not see changes made to the first state.
     */
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
