/*
 * Text-change callback that copies each new staff name value into the shared staffName state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffHolidayDialogStaffNameChange(
    private val staffName: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        staffName.value = it
    }
}
