/*
 * Builds a text-change callback that writes each new value into the academicYear state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal fun TeachingScheduleFormDialogAcademicYearChanged(academicYear: MutableState<String>): (String) -> Unit {
    return { academicYear.value = it }
}
