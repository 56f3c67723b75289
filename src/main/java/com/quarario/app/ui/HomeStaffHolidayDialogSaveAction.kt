/*
 * Save callback that reads the five dialog field states at click time and passes them to onSave in
 * this order: staff name, username, holiday date, period type, note. Values go through as they
 * are, with no trimming or checks.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffHolidayDialogSaveAction(
    private val onSave: (String, String, String, String, String) -> Unit,
    private val staffName: MutableState<String>,
    private val username: MutableState<String>,
    private val holidayDate: MutableState<String>,
    private val periodType: MutableState<String>,
    private val note: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onSave.invoke(
            staffName.value,
            username.value,
            holidayDate.value,
            periodType.value,
            note.value
        )
    }
}
