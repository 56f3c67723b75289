/*
 * Closes the staff dropdown by passing false to setStaffDropdownExpanded for the held state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class StaffDropdownDismissAction(
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setStaffDropdownExpanded(staffDropdownExpanded, false)
    }
}
