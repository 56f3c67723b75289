/*
 * Save handler that reads five dialog field states and passes their current values to onSave in a
 * fixed order: staff name, username, break start, break end, note.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.Unit

internal class HomeStaffBreakDialogSaveAction(
    private val onSave: (String, String, String, String, String) -> Unit,
    private val staffName: MutableState<String>,
    private val username: MutableState<String>,
    private val breakStart: MutableState<String>,
    private val breakEnd: MutableState<String>,
    private val note: MutableState<String>
) : () -> Unit {
    override fun invoke() {
                        // Values are read when the handler runs, not when it is built, so edits
                        // made after it was built are included.
                        onSave(
                            staffName.value,
                            username.value,
                            breakStart.value,
                            breakEnd.value,
                            note.value
                        )
    }
}
