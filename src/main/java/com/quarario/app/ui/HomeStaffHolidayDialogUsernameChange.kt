/*
 * Text-change callback that copies each new username value into the shared username state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffHolidayDialogUsernameChange(
    private val username: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        username.value = it
    }
}
