/*
 * Callable object whose invocation passes its held Boolean state and true to
 * setShowPrayerInputDialog.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ShowPrayerDialogAction(
    private val showPrayerInputDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setShowPrayerInputDialog(showPrayerInputDialog, true)
    }
}
