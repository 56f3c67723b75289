/*
 * Stores input in setoranAyatFrom keeping only digits, so "12a-3" becomes "123"; isDigit also
 * keeps non-ASCII Unicode digits.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranAyatFromSetter(
    private val setoranAyatFrom: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranAyatFrom.value = input.filter { it.isDigit() }
    }
}
