/*
 * Builds a text-change callback that writes each new value into the semester state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal fun TeachingScheduleFormDialogSemesterChanged(semester: MutableState<String>): (String) -> Unit {
    return { semester.value = it }
}
