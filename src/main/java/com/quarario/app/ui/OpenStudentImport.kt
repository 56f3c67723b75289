/*
 * Shows the student import screen by setting its visibility flag; it never resets the flag.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class OpenStudentImport(
    private val showStudentImportScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showStudentImportScreen.value = true
    }
}
