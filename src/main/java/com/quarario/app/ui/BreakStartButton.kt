/*
 * Renders a clock icon button whose tap opens the break-start time picker, which writes the chosen
 * time back into breakStartState.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun BreakStartButton(
	context: Context,
	breakStartState: MutableState<String>
) {
	// A new picker is built on each recomposition, but it reads the state only when tapped.
	IconButton(onClick = BreakStartPicker(context, breakStartState)) {
		Icon(Icons.Default.Schedule, contentDescription = "Pick break start")
	}
}
