/*
 * Click handler that closes the staff dropdown by setting the shared expanded state to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class HomeStaffBreakDialogCloseStaffDropdown(
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
                                    staffDropdownExpanded.value = false
    }
}
