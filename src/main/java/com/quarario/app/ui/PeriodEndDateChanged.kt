/*
 * Callback that stores a picked string as the new period end date.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PeriodEndDateChanged(private val periodEndDate: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) {
        periodEndDate.value = newValue
    }
}
