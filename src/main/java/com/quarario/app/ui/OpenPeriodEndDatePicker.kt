/*
 * Click handler that opens a date picker seeded with the current end date, passing
 * PeriodEndDateChanged to receive the result.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class OpenPeriodEndDatePicker(private val periodEndDate: MutableState<String>, private val context: Context) : () -> Unit {
    override fun invoke() {
        context.openDatePicker(periodEndDate.value, PeriodEndDateChanged(periodEndDate))
    }
}
