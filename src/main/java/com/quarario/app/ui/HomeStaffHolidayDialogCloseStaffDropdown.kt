/*
 * Closes the staff dropdown by writing false into the expanded state it shares with its opener.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffHolidayDialogCloseStaffDropdown(
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        staffDropdownExpanded.value = false
    }
}
