/*
 * Cancel callback that hides the add-class dialog by clearing its shared visibility flag.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class AttendanceScreenAddClassCancel(
    val showAddClassDialogDelegate: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showAddClassDialogDelegate.value = false
    }
}
