/*
 * Passes false to writeShowRoleDialog and touches no role or permission state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissRoleDialog(
    private val showRoleDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() = writeShowRoleDialog(showRoleDialog, false)
}
