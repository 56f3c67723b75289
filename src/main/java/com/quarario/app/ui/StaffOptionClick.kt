/*
 * Click handler for one staff dropdown entry: it fills the username and display-name states from
 * that user, then collapses the dropdown.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.AppUserRecord

internal class StaffOptionClick(
	private val user: AppUserRecord,
	private val usernameState: MutableState<String>,
	private val staffNameState: MutableState<String>,
	private val staffDropdownExpandedState: MutableState<Boolean>
) : () -> Unit {
	override fun invoke() {
		usernameState.value = user.username.trim()
		// A blank full name falls back to the trimmed username, so a full name of " " with
		// username " u1 " stores "u1".
		staffNameState.value = user.fullName.trim().ifBlank { user.username.trim() }
		staffDropdownExpandedState.value = false
	}
}
