/*
 * Filters input for setoranPageTo to digits only; other characters are dropped, not rejected, so
 * "1,204" becomes "1204".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranPageToSetter(
    private val setoranPageTo: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranPageTo.value = input.filter { it.isDigit() }
    }
}
