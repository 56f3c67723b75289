/*
 * Opens the staff dropdown by writing true into the expanded state shared with the close action.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffHolidayDialogOpenStaffDropdown(
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        staffDropdownExpanded.value = true
    }
}
