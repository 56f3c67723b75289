/*
 * Forwards the given student entity unchanged to the student view model's delete call.
 */
package com.quarario.app.ui

import com.quarario.app.data.StudentEntity

internal class DeleteStudentAction(
    private val studentViewModel: StudentViewModel
) : (StudentEntity) -> Unit {
    override fun invoke(student: StudentEntity) {
        studentViewModel.deleteStudent(student)
    }
}
