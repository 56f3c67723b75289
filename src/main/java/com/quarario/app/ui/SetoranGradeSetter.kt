/*
 * Writes input unchanged into setoranGrade; unlike the numeric setters, it keeps letters and
 * symbols.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranGradeSetter(
    private val setoranGrade: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranGrade.value = input
    }
}
