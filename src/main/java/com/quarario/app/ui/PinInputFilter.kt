package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class PinInputFilter(private val pinState: MutableState<String>) : Function1<String, Unit> {
    /**
     * Non-digits are dropped before the cut, so "12a3456789" becomes "123456".
     */
    override fun invoke(input: String) {
        // Keep only digits, at most six of them
        pinState.value = input.filter { it.isDigit() }.take(6)
    }
}
