/*
 * Renders a day picker over scheduleDayNames keyed by 1-based day numbers, and writes the choice
 * back through DayChangeHandler into the shared day state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class DayChoiceItem(
    private val day: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // day.value must lie in 1..scheduleDayNames.size, since day 1 maps to index 0 and
        // out-of-range days throw.
        val selectedDay = scheduleDayNames[day.value - 1]
        // Keys are 1-based day numbers
        val options = scheduleDayNames.mapIndexed { index, dayName -> (index + 1).toString() to dayName }
        // Keyed on day, so one handler is reused across recompositions.
        val onDayChange: (String, String) -> Unit = remember(day) { DayChangeHandler(day) }
        ScheduleChoiceField(
            label = "Hari",
            value = selectedDay,
            items = options,
            onValueChange = onDayChange
        )
    }
}
