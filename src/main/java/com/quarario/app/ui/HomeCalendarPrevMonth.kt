/*
 * Callback that moves the shared displayed month back by one, and YearMonth steps January back to
 * December of the previous year.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import java.time.YearMonth

internal class HomeCalendarPrevMonth(
    private val currentMonth: MutableState<YearMonth>
) : () -> Unit {
    override fun invoke() {
        currentMonth.value = currentMonth.value.minusMonths(1)
    }
}
