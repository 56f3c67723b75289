/*
 * Text-change callback that copies each new break-end string into the state as is, with no
 * parsing.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class BreakEndChanged(
	private val breakEndState: MutableState<String>
) : (String) -> Unit {
	override fun invoke(it: String) {
		breakEndState.value = it
	}
}
