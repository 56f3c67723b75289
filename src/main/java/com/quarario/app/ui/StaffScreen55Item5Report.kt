/*
 * A click action that sets the given user-export dialog flag to true.
 */
package com.quarario.app.ui

internal class ShowUserAttendanceExportDialogAction(private val showUserAttendanceExport: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit { override fun invoke() { showUserAttendanceExport.value = true } }
