/*
 * Usable wherever a () -> MutableState lambda is expected; each call gives a new false state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowAttendanceAdminDialog : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
