/*
 * Text-change handler that stores the typed classroom name unchanged; trimming happens only on
 * confirm.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class UpdateNewClassroomInput(
    private val newOptionInput: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        newOptionInput.value = it
    }
}
