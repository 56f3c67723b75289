/*
 * Emits one dropdown menu item per staff user, labelled by StaffUserNameText; tapping an item
 * selects that user's username, and an empty list emits no items.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quarario.app.data.AppUserRecord

internal class StaffDropdownItems(
    private val staffUsers: List<AppUserRecord>,
    private val selectedStaffUsernameForm: MutableState<String>,
    private val staffDropdownExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        for (user in staffUsers) {
            DropdownMenuItem(
                text = { StaffUserNameText(user)() },
                onClick = remember(selectedStaffUsernameForm, user) { SelectStaffUserAction(user, selectedStaffUsernameForm, staffDropdownExpanded) }
            )
        }
    }
}
