/*
 * Text-change handler for the period field that stores only digits.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class UpdateNewPeriodInput(
    private val newOptionInput: MutableState<String>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        // Non-digits are dropped, so "1a2" becomes "12" and a minus sign never reaches parsing.
        newOptionInput.value = it.filter { ch -> ch.isDigit() }
    }
}
