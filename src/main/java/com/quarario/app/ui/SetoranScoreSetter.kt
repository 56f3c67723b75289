/*
 * Keeps only digits for setoranScore, so a typed "-5" or "9.5" is stored as "5" or "95".
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranScoreSetter(
    private val setoranScore: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranScore.value = input.filter { it.isDigit() }
    }
}
