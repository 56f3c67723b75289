/*
 * Passes true to writeShowRoleDialog, while DismissRoleDialog and ApplyRoleSelection pass false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowRoleDialog(
    private val showRoleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = writeShowRoleDialog(showRoleDialog, true)
}
