/*
 * Writes each string it is called with into the held academicYear state, replacing the previous
 * value unchecked.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class TeachingScheduleImportDialogAcademicYear(
    private val academicYear: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        academicYear.value = it
    }
}
