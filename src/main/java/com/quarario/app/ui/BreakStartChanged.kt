/*
 * Text-change callback that copies each new break-start string into the state as is, with no
 * parsing.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class BreakStartChanged(
	private val breakStartState: MutableState<String>
) : (String) -> Unit {
	override fun invoke(it: String) {
		breakStartState.value = it
	}
}
