/*
 * Stores only the digits of typed text as the period end, so "1a2" becomes "12".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class PeriodEndFilter(
    private val periodEnd: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        periodEnd.value = value.filter(Char::isDigit)
    }
}
