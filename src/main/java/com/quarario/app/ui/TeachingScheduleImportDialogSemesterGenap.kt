/*
 * Sets the held semester state to the fixed string "Genap", overwriting whatever value it had.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class TeachingScheduleImportDialogSemesterGenap(
    private val semester: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        semester.value = "Genap"
    }
}
