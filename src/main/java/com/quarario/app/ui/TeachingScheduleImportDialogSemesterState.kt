/*
 * Each call creates a new, unshared MutableState starting at "Ganjil", so a caller must keep the
 * returned object to keep its value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class TeachingScheduleImportDialogSemesterState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf(
        value = "Ganjil"
    )
}
