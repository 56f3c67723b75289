/*
 * Opens a 24-hour time dialog seeded from the stored HH:MM break-start string and writes the
 * picked time back as zero-padded HH:MM.
 */
package com.quarario.app.ui

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker
import androidx.compose.runtime.MutableState

internal class BreakStartPicker(
	private val context: Context,
	private val breakStartState: MutableState<String>
) : () -> Unit {
	override fun invoke() {
		// Falls back to 12:00 when the stored time can't be parsed
		val parts = breakStartState.value.split(":")
		// For example "abc" gives hour 12 and minute 0, while "8" gives 8:00 because the minute
		// part is missing.
		val hour = parts.getOrNull(0)?.toIntOrNull() ?: 12
		val minute = parts.getOrNull(1)?.toIntOrNull() ?: 0

		TimePickerDialog(
			context,
			{ _: TimePicker, h: Int, m: Int ->
				breakStartState.value = "%02d:%02d".format(h, m)
			},
			hour,
			minute,
			true
		).show()
	}
}
