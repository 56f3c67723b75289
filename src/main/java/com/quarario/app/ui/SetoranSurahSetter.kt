/*
 * Writes the surah input into setoranSurah as typed, without digit filtering.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class SetoranSurahSetter(
    private val setoranSurah: MutableState<String>
) : (String) -> Unit {
    override fun invoke(input: String) {
        setoranSurah.value = input
    }
}
