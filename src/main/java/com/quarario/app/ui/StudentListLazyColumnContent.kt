/*
 * Builds the content of a lazy student list and holds the data and callbacks it passes on to each
 * item. Each call adds items in a fixed order: a summary header, a filter bar, a count header, and
 * then either an empty-state message or one row per student.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.quarario.app.data.StudentEntity

internal class StudentListLazyColumnContent(
    private val students: List<StudentEntity>,
    private val classOptions: List<String>,
    private val searchQuery: String,
    private val onSearchChange: (String) -> Unit,
    private val selectedClass: String,
    private val onSelectClass: (String) -> Unit,
    private val onAddClick: () -> Unit,
    private val onEditClick: (StudentEntity) -> Unit,
    private val onDeleteClick: (StudentEntity) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            StudentSummaryHeader(
                students = students,
                classOptions = classOptions,
            )
        }

        lazyColumn.item {
            StudentFilterBar(
                searchQuery = searchQuery,
                onSearchChange = onSearchChange,
                classOptions = classOptions,
                selectedClass = selectedClass,
                onSelectClass = onSelectClass,
            )
        }

        lazyColumn.item { StudentCountHeader(students = students) }

        // An empty list produces one empty-message item that is wired to onAddClick, and no
        // student rows.
        if (students.isEmpty()) {
            lazyColumn.item {
                EmptyStudentsMessage(onAddClick = onAddClick)
            }
        } else {
            // Rows are keyed by studentKey, so keys must be unique within the list, because
            // Compose's lazy list throws on duplicate keys. Stable keys also keep each row's state
            // when the list changes.
            lazyColumn.items(
                students,
                key = { student -> studentKey(student) },
            ) { student ->
                StudentRow(
                    student = student,
                    onEditClick = onEditClick,
                    onDeleteClick = onDeleteClick,
                )
            }
        }
    }
}
