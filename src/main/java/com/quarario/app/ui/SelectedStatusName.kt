package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * ── Status lookup state: selected attendance status name ───────────────
 */
object SelectedStatusName : () -> MutableState<String> {
    /**
     * Each call builds a new state set to "PRESENT"; separate calls share nothing.
     */
    override fun invoke(): MutableState<String>  = mutableStateOf("PRESENT")
}
