package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Flips whether the whole not-yet-attended list is shown.
 */
private class StaffScreenToggleAllClick(private val showAllNotYetToday: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        var showAllNotYetToday by showAllNotYetToday
        showAllNotYetToday = !showAllNotYetToday
    }
    }
