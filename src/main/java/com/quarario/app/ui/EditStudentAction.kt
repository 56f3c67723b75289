/*
 * Opens the student form for an existing student; storing it as the one under edit makes the save
 * action update it instead of adding.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StudentEntity

internal class EditStudentAction(
    private val editingStudent: MutableState<StudentEntity?>,
    private val showStudentFormScreen: MutableState<Boolean>
) : (StudentEntity) -> Unit {
    override fun invoke(student: StudentEntity) {
        editingStudent.value = student
        showStudentFormScreen.value = true
    }
}
