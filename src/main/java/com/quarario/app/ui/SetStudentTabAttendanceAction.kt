/*
 * Callback that sets the shared student tab mode to "ATTENDANCE" when invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SetStudentTabAttendanceAction(
    private val studentTabMode: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        studentTabMode.value = "ATTENDANCE"
    }
}
