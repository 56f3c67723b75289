/*
 * Text-change callback that copies each new note string straight into the note state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class NoteChanged(
	private val noteState: MutableState<String>
) : (String) -> Unit {
	override fun invoke(it: String) {
		noteState.value = it
	}
}
