/*
 * Keeps just the digit characters of the input as the period start, so "x3y4" gives "34".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class PeriodStartFilter(
    private val periodStart: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        periodStart.value = value.filter(Char::isDigit)
    }
}
