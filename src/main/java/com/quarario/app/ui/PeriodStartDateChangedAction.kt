/*
 * Takes a picked date string and stores it, as is, as the period start date.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PeriodStartDateChangedAction(
    private val periodStartDateState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setPeriodStartDate(this.periodStartDateState, it)
    }
}
