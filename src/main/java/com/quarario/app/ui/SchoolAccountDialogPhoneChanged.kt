/*
 * Stores the edited phone value in shared state and clears the shared error, so stale validation
 * text disappears.
 */
package com.quarario.app.ui

internal class SchoolAccountDialogPhoneChanged(
    private val phone: androidx.compose.runtime.MutableState<String>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        phone.value = value
        errorMessage.value = null
    }
}
