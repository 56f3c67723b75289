/*
 * Stores the note text verbatim in setoranNote, replacing the previous value on each call.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranNoteSetter(
    private val setoranNote: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranNote.value = input
    }
}
