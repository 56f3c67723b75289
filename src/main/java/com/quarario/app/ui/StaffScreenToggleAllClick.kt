/*
 * A click handler that inverts the shared show-all flag for users with no attendance today. Any
 * reader of the same MutableState sees the new value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class StaffScreenToggleAllClick(private val showAllNotYetToday: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        var showAllNotYetToday by showAllNotYetToday
        showAllNotYetToday = !showAllNotYetToday
    }
    }
