/*
 * Opens the student form with nothing under edit, so a later save through the save action adds a
 * new student.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StudentEntity

internal class OpenNewStudentForm(
    private val editingStudent: MutableState<StudentEntity?>,
    private val showStudentFormScreen: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        editingStudent.value = null
        showStudentFormScreen.value = true
    }
}
