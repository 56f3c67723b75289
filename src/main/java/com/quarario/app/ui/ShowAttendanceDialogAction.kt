/*
 * Callable object that, when invoked, passes its held Boolean state and true to
 * setShowAttendanceInputDialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ShowAttendanceDialogAction(
    private val showAttendanceInputDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowAttendanceInputDialog(showAttendanceInputDialog, true)
    }
}
