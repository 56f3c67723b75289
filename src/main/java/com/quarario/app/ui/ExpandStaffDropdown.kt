/*
 * Callable that sets the shared staff dropdown flag to true, expanding it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ExpandStaffDropdown(private val staffDropdownExpanded: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        staffDropdownExpanded.value = true
    }
}
