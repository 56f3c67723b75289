/*
 * Handles a tap on one staff entry by storing that user's username, not the full name, as the form
 * selection and then closing the staff dropdown.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

internal class SelectStaffUserAction(
    private val user: AppUserRecord,
    private val selectedStaffUsernameForm: MutableState<String>,
    private val staffDropdownExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSelectedStaffUsernameForm(selectedStaffUsernameForm, user.username)
        setStaffDropdownExpanded(staffDropdownExpanded, false)
    }
}
