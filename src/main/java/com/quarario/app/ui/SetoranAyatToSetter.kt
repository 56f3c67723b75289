/*
 * Applies the same digit filter for setoranAyatTo, so input with no digits leaves the field empty.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranAyatToSetter(
    private val setoranAyatTo: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranAyatTo.value = input.filter { it.isDigit() }
    }
}
