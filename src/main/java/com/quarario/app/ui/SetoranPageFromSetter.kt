/*
 * Saves only the digit characters of input to setoranPageFrom, so "p. 45" is stored as "45".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranPageFromSetter(
    private val setoranPageFrom: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranPageFrom.value = input.filter { it.isDigit() }
    }
}
