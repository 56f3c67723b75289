/*
 * Opens a 24-hour time dialog seeded from the stored HH:MM break-end string and writes the picked
 * time back as zero-padded HH:MM.
 */
package com.quarario.app.ui

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker
import androidx.compose.runtime.MutableState

internal class BreakEndPicker(
	private val context: Context,
	private val breakEndState: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		// Falls back to 13:00 when the stored time can't be parsed
		val parts = breakEndState.value.split(":")
		// For example "abc" gives hour 13 and minute 0, while "9" gives 9:00 because the minute
		// part is missing.
		val hour = parts.getOrNull(0)?.toIntOrNull() ?: 13
		val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0

		TimePickerDialog(
			context,
			{ _: TimePicker, h: Int, m: Int ->
				breakEndState.value = "%02d:%02d".format(h, m)
			},
			hour,
			minute,
			true
		).show()
	}
}
