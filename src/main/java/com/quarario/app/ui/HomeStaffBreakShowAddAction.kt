/*
 * Callback that sets the shared showAddDialog flag to true; it never sets it back to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeStaffBreakShowAddAction(
    private val showAddDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddDialog.value = true
    }
}
