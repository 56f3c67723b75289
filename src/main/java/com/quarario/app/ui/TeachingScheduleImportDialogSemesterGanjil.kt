/*
 * Sets the held semester state to the fixed string "Ganjil", overwriting whatever value it had.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class TeachingScheduleImportDialogSemesterGanjil(
    private val semester: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        semester.value = "Ganjil"
    }
}
