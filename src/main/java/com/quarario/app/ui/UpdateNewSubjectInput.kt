/*
 * Text-change handler that stores the typed subject name unchanged; trimming happens only on
 * confirm.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class UpdateNewSubjectInput(
    private val newOptionInput: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        newOptionInput.value = it
    }
}
