/*
 * Callback that moves the shared displayed month forward by one, and YearMonth rolls December over
 * into January of the next year.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import java.time.YearMonth

internal class HomeCalendarNextMonth(
    private val currentMonth: MutableState<YearMonth>
) : () -> Unit {
    override fun invoke() {
        currentMonth.value = currentMonth.value.plusMonths(1)
    }
}
