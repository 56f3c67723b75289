/*
 * Renders one SectionCard of labelled text fields, each bound in both directions to one of
 * thirteen MutableState<String> holders supplied by the caller. Each field reads its holder's
 * value during composition. A write from that field's callback therefore triggers recomposition,
 * and the new text appears. The caller owns all the state; this class only reads and writes it.
 * The callbacks are remembered per holder so that they stay stable across recompositions.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.text.input.KeyboardType

// List item with the parent and guardian fields of the student form.
internal class ParentSectionLambda(
    private val namaAyah: MutableState<String>,
    private val tahunLahirAyah: MutableState<String>,
    private val pendidikanAyah: MutableState<String>,
    private val pekerjaanAyah: MutableState<String>,
    private val penghasilanAyah: MutableState<String>,
    private val nikAyah: MutableState<String>,
    private val namaIbu: MutableState<String>,
    private val tahunLahirIbu: MutableState<String>,
    private val pendidikanIbu: MutableState<String>,
    private val pekerjaanIbu: MutableState<String>,
    private val penghasilanIbu: MutableState<String>,
    private val nikIbu: MutableState<String>,
    private val namaWali: MutableState<String>
) {
    /**
     * Emits the fields in a fixed order: father first, then mother, then guardian. Each field is
     * tied to its own holder, so an edit in one field never changes another field's state.
     */
    @Composable
    fun invoke(scope: LazyItemScope) {
        SectionCard(title = "Data Orang Tua") {
            // remember, keyed on the holder, returns the same lambda on every recomposition while
            // the same MutableState instance is passed. If the caller swaps in a new holder, it
            // builds a new lambda, so the callback never writes to a stale object.
            StudentTextField(label = "Nama Ayah", value = namaAyah.value, onValueChange = remember(namaAyah) { { namaAyah.value = it } })
            // The year and NIK fields pass KeyboardType.Number, but the text is still stored
            // unchanged as a String, with no parsing here.
            StudentTextField(label = "Tahun Lahir Ayah", value = tahunLahirAyah.value, onValueChange = remember(tahunLahirAyah) { { tahunLahirAyah.value = it } }, keyboardType = KeyboardType.Number)
            StudentTextField(label = "Pendidikan Ayah", value = pendidikanAyah.value, onValueChange = remember(pendidikanAyah) { { pendidikanAyah.value = it } })
            StudentTextField(label = "Pekerjaan Ayah", value = pekerjaanAyah.value, onValueChange = remember(pekerjaanAyah) { { pekerjaanAyah.value = it } })
            StudentTextField(label = "Penghasilan Ayah", value = penghasilanAyah.value, onValueChange = remember(penghasilanAyah) { { penghasilanAyah.value = it } })
            StudentTextField(label = "NIK Ayah", value = nikAyah.value, onValueChange = remember(nikAyah) { { nikAyah.value = it } }, keyboardType = KeyboardType.Number)
            StudentTextField(label = "Nama Ibu", value = namaIbu.value, onValueChange = remember(namaIbu) { { namaIbu.value = it } })
            StudentTextField(label = "Tahun Lahir Ibu", value = tahunLahirIbu.value, onValueChange = remember(tahunLahirIbu) { { tahunLahirIbu.value = it } }, keyboardType = KeyboardType.Number)
            StudentTextField(label = "Pendidikan Ibu", value = pendidikanIbu.value, onValueChange = remember(pendidikanIbu) { { pendidikanIbu.value = it } })
            StudentTextField(label = "Pekerjaan Ibu", value = pekerjaanIbu.value, onValueChange = remember(pekerjaanIbu) { { pekerjaanIbu.value = it } })
            StudentTextField(label = "Penghasilan Ibu", value = penghasilanIbu.value, onValueChange = remember(penghasilanIbu) { { penghasilanIbu.value = it } })
            StudentTextField(label = "NIK Ibu", value = nikIbu.value, onValueChange = remember(nikIbu) { { nikIbu.value = it } }, keyboardType = KeyboardType.Number)
            // The guardian gets a single name field, whereas each parent has six fields.
            StudentTextField(label = "Nama Wali", value = namaWali.value, onValueChange = remember(namaWali) { { namaWali.value = it } })
        }
    }
}
