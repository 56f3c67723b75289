/*
 * Emits one dropdown menu item per staff user, in list order, each labelled by StaffOptionLabel
 * and wired to a StaffOptionClick that shares the same three states.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

@Composable
internal fun ColumnScope.StaffOptionItems(
	staffOptions: List<AppUserRecord>,
	usernameState: MutableState<String>,
	staffNameState: MutableState<String>,
	staffDropdownExpandedState: MutableState<Boolean>
) {
	// An empty list yields no items.
	staffOptions.forEach { user ->
		DropdownMenuItem(
			text = { StaffOptionLabel(user = user) },
			onClick = StaffOptionClick(user, usernameState, staffNameState, staffDropdownExpandedState)
		)
	}
}
