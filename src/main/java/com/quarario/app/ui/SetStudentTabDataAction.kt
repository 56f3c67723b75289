/*
 * Callback that sets the shared student tab mode to "DATA" when invoked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SetStudentTabDataAction(
    private val studentTabMode: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        studentTabMode.value = "DATA"
    }
}
