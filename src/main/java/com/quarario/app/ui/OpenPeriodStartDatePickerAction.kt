/*
 * Opens a date picker on the current period start date. The picked value is written back to that
 * same state through PeriodStartDateChangedAction.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class OpenPeriodStartDatePickerAction(
    private val periodStartDateState: MutableState<String>,
    private val context: Context
) : Function0<Unit> {
    override fun invoke() {
        this.context.openDatePicker(periodStartDate(this.periodStartDateState), PeriodStartDateChangedAction(this.periodStartDateState))
    }
}
