/*
 * Stores the edited address in shared state and clears the shared error, so stale validation text
 * disappears.
 */
package com.quarario.app.ui

internal class SchoolAccountDialogAddressChanged(
    private val address: androidx.compose.runtime.MutableState<String>,
    private val errorMessage: androidx.compose.runtime.MutableState<String?>
) : (String) -> Unit {
    override fun invoke(value: String) {
        address.value = value
        errorMessage.value = null
    }
}
