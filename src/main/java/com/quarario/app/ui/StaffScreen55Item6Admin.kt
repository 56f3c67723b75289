/*
 * A click action that only sets the given attendance-admin dialog flag to true.
 */
package com.quarario.app.ui

internal class ShowAttendanceAdminDialogAction(private val showAttendanceAdminDialog: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit { override fun invoke() { showAttendanceAdminDialog.value = true } }
