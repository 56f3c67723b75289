/*
 * Click handler that opens the staff dropdown by setting the shared expanded state to true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class HomeStaffBreakDialogOpenStaffDropdown(
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                                    staffDropdownExpanded.value = true
    }
}
