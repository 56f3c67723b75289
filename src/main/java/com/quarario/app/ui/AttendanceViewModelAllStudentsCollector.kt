/*
 * Copies every student list the upstream flow emits into the view model's _allStudents value,
 * replacing the previous list whole.
 */
package com.quarario.app.ui

import com.quarario.app.data.StudentEntity
import kotlinx.coroutines.flow.FlowCollector

class AttendanceViewModelAllStudentsCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<List<StudentEntity>> {
    override suspend fun emit(value: List<StudentEntity>) {
        viewModel._allStudents.value = value
    }
}
