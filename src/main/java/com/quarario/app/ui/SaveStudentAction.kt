package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StudentEntity

internal class SaveStudentAction(
    private val studentViewModel: StudentViewModel,
    private val editingStudent: MutableState<StudentEntity?>,
    private val showStudentFormScreen: MutableState<Boolean>
) : (StudentEntity) -> Unit {
    override fun invoke(student: StudentEntity) {
        // No student under edit means the form was opened for a new one
        if (editingStudent.value == null) studentViewModel.addStudent(student) else studentViewModel.updateStudent(student)
        // Cleared only after the add-or-update choice above has read it; clearing it earlier would
        // turn every save into an add.
        editingStudent.value = null
        showStudentFormScreen.value = false
    }
}
