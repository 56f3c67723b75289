/*
 * Hides the student form and clears the student under edit, so no leftover record stays selected
 * for the next opening.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StudentEntity

internal class CloseStudentForm(
    private val editingStudent: MutableState<StudentEntity?>,
    private val showStudentFormScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingStudent.value = null
        showStudentFormScreen.value = false
    }
}
