/*
 * Callback that flips the shared calendar expanded flag and, on collapse, resets the shared
 * displayed month.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import java.time.LocalDate
import java.time.YearMonth

internal class HomeCalendarToggle(
    private val today: LocalDate,
    private val isExpanded: MutableState<Boolean>,
    private val currentMonth: MutableState<YearMonth>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
        // Collapsing brings the calendar back to the current month.
        if (!isExpanded.value) {
            // Uses the date captured at construction rather than reading the clock again.
            currentMonth.value = YearMonth.from(today)
        }
    }
}
