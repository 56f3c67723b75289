/*
 * Draws text fields for class group, family card number and previous school. Each field reads one
 * caller-owned MutableState and writes back through its own change handler.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

internal class StudentFieldsContent(
    private val rombelDelegate: MutableState<String>,
    private val noKKDelegate: MutableState<String>,
    private val sekolahAsalDelegate: MutableState<String>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading through the delegate subscribes this composable to the state, so a change
        // recomposes it.
        val rombel by rombelDelegate
        StudentTextField(
            "Kelas / Rombel",
            rombel,
            onValueChange = remember(rombelDelegate) { RombelChangeHandler(rombelDelegate) }
        )
        val noKK by noKKDelegate
        StudentTextField(
            "No. KK",
            noKK,
            keyboardType = KeyboardType.Number,
            onValueChange = remember(noKKDelegate) { NoKkChangeHandler(noKKDelegate) }
        )
        val sekolahAsal by sekolahAsalDelegate
        StudentTextField(
            "Sekolah Asal",
            sekolahAsal,
            onValueChange = remember(sekolahAsalDelegate) { SekolahAsalChangeHandler(sekolahAsalDelegate) }
        )
    }
}
