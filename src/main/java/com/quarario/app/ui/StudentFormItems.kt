/*
 * Adds a student edit form to a lazy list as five items: identity, address and contact, parents,
 * school data, and a final column with save and cancel buttons. Every field is a caller-owned
 * MutableState holder, so the same holders feed the section composables and the save action.
 * Values typed into the sections live in those holders, and the save action receives them when the
 * save button is clicked. The caller supplies whether saving is allowed and whether the form is
 * editing.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.quarario.app.data.StudentEntity

/**
 * An extension on LazyListScope, so each item here becomes its own lazy list entry and is composed
 * only when it scrolls into view; the caller must call it inside a LazyColumn or LazyRow content
 * block.
 */
internal fun LazyListScope.StudentFormItems(
    initialStudent: StudentEntity,
    nama: MutableState<String>,
    nipd: MutableState<String>,
    jk: MutableState<String>,
    nisn: MutableState<String>,
    tempatLahir: MutableState<String>,
    tanggalLahir: MutableState<String>,
    nik: MutableState<String>,
    agama: MutableState<String>,
    alamat: MutableState<String>,
    rt: MutableState<String>,
    rw: MutableState<String>,
    dusun: MutableState<String>,
    kelurahan: MutableState<String>,
    kecamatan: MutableState<String>,
    kodePos: MutableState<String>,
    hp: MutableState<String>,
    email: MutableState<String>,
    namaAyah: MutableState<String>,
    tahunLahirAyah: MutableState<String>,
    pendidikanAyah: MutableState<String>,
    pekerjaanAyah: MutableState<String>,
    penghasilanAyah: MutableState<String>,
    nikAyah: MutableState<String>,
    namaIbu: MutableState<String>,
    tahunLahirIbu: MutableState<String>,
    pendidikanIbu: MutableState<String>,
    pekerjaanIbu: MutableState<String>,
    penghasilanIbu: MutableState<String>,
    nikIbu: MutableState<String>,
    namaWali: MutableState<String>,
    rombel: MutableState<String>,
    noKK: MutableState<String>,
    sekolahAsal: MutableState<String>,
    onSave: (StudentEntity) -> Unit,
    canSave: Boolean,
    onCancel: () -> Unit,
    isEditMode: Boolean
) {
    item { StudentIdentitySection(nama, nipd, jk, nisn, tempatLahir, tanggalLahir, nik, agama) }
    // The builder returns something that is invoked with the item's LazyItemScope; the same
    // pattern is used for the parent and school sections below.
    item { AlamatKontakItem(alamat, rt, rw, dusun, kelurahan, kecamatan, kodePos, hp, email)(this) }
    item {
        ParentSectionLambda(
            namaAyah,
            tahunLahirAyah,
            pendidikanAyah,
            pekerjaanAyah,
            penghasilanAyah,
            nikAyah,
            namaIbu,
            tahunLahirIbu,
            pendidikanIbu,
            pekerjaanIbu,
            penghasilanIbu,
            nikIbu,
            namaWali
        ).invoke(this)
    }
    item { DataSekolahSection(rombel, noKK, sekolahAsal)(this) }
    // Keeps both buttons in one lazy item, so they scroll together with 10 dp between them.
    item {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The keys are the state holder objects, not their values, so typing into a field
            // leaves the keys unchanged and the same click lambda is reused across recompositions.
            // A new lambda is built only when initialStudent, onSave or a holder object itself is
            // replaced.
            val onSaveClick = remember(
                initialStudent,
                nama,
                nipd,
                jk,
                nisn,
                tempatLahir,
                tanggalLahir,
                nik,
                agama,
                alamat,
                rt,
                rw,
                dusun,
                kelurahan,
                kecamatan,
                kodePos,
                hp,
                email,
                namaAyah,
                tahunLahirAyah,
                pendidikanAyah,
                pekerjaanAyah,
                penghasilanAyah,
                nikAyah,
                namaIbu,
                tahunLahirIbu,
                pendidikanIbu,
                pekerjaanIbu,
                penghasilanIbu,
                nikIbu,
                namaWali,
                rombel,
                noKK,
                sekolahAsal,
                onSave
            ) {
                {
                    // This runs only inside the click lambda, so SaveStudentFormAction is called
                    // and its result invoked once per click, with the holders as they are at that
                    // moment.
                    SaveStudentFormAction(
                        initialStudent,
                        onSave,
                        nama,
                        nipd,
                        jk,
                        nisn,
                        tempatLahir,
                        tanggalLahir,
                        nik,
                        agama,
                        alamat,
                        rt,
                        rw,
                        dusun,
                        kelurahan,
                        kecamatan,
                        kodePos,
                        hp,
                        email,
                        namaAyah,
                        tahunLahirAyah,
                        pendidikanAyah,
                        pekerjaanAyah,
                        penghasilanAyah,
                        nikAyah,
                        namaIbu,
                        tahunLahirIbu,
                        pendidikanIbu,
                        pekerjaanIbu,
                        penghasilanIbu,
                        nikIbu,
                        namaWali,
                        rombel,
                        noKK,
                        sekolahAsal
                    )()
                }
            }
            // The save button is disabled whenever canSave is false, so onSaveClick cannot fire;
            // the cancel button below has no such gate.
            Button(
                onClick = onSaveClick,
                modifier = Modifier.fillMaxWidth(),
                enabled = canSave
            ) {
                // The label builder receives isEditMode, and its result is applied to the button's
                // RowScope.
                SaveButtonLabel(isEditMode)(this)
            }
            Button(
                onClick = onCancel,
                modifier = Modifier.fillMaxWidth(),
                enabled = true
            ) {
                // The cancel label is called directly, not built and then applied to the scope as
                // the save label is.
                CancelButtonLabel()
            }
        }
    }
}
