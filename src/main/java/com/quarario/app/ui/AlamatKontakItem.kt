/*
 * Renders one address-and-contact section: nine caller-owned string states each feed a
 * StudentTextField inside a single SectionCard, and every edit is written straight back into its
 * matching state.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.KeyboardType

/**
 * The caller supplies and keeps every state, so text typed here is visible wherever the same
 * states are read; this class keeps nothing of its own.
 */
class AlamatKontakItem(
    private val alamat: MutableState<String>,
    private val rt: MutableState<String>,
    private val rw: MutableState<String>,
    private val dusun: MutableState<String>,
    private val kelurahan: MutableState<String>,
    private val kecamatan: MutableState<String>,
    private val kodePos: MutableState<String>,
    private val hp: MutableState<String>,
    private val email: MutableState<String>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        SectionCard("Alamat & Kontak") {
            // The address field is the only one allowed to span several lines
            StudentTextField("Alamat", alamat.value, singleLine = false, onValueChange = { alamat.value = it })
            // RT, RW and Kode Pos only request a numeric keyboard, so any typed string still
            // reaches the state unfiltered.
            StudentTextField("RT", rt.value, keyboardType = KeyboardType.Number, onValueChange = { rt.value = it })
            StudentTextField("RW", rw.value, keyboardType = KeyboardType.Number, onValueChange = { rw.value = it })
            StudentTextField("Dusun", dusun.value, onValueChange = { dusun.value = it })
            StudentTextField("Kelurahan", kelurahan.value, onValueChange = { kelurahan.value = it })
            StudentTextField("Kecamatan", kecamatan.value, onValueChange = { kecamatan.value = it })
            StudentTextField("Kode Pos", kodePos.value, keyboardType = KeyboardType.Number, onValueChange = { kodePos.value = it })
            // Phone and email just pick a keyboard type; no format check runs before the state is
            // written.
            StudentTextField("No HP", hp.value, keyboardType = KeyboardType.Phone, onValueChange = { hp.value = it })
            StudentTextField("Email", email.value, keyboardType = KeyboardType.Email, onValueChange = { email.value = it })
        }
    }
}
