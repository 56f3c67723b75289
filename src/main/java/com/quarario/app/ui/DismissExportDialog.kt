/*
 * Sets the held boolean state to false on every call, whatever its current value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class DismissExportDialog(
    private val showUserAttendanceExportDialog: MutableState<Boolean>
) : () -> Unit {
  override fun invoke() {
    showUserAttendanceExportDialog.value = false
  }
}
