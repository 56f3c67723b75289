/*
 * Passes the current academic year and semester to onImport, in that order. Both values are read
 * at call time, so the latest edits are sent.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class TeachingScheduleImportDialogConfirm(
    private val onImport: (String, String) -> Unit,
    private val academicYear: MutableState<String>,
    private val semester: MutableState<String>
) : () -> Unit {
    override fun invoke() = onImport(
        academicYear.value, semester.value
    )
}
