/*
 * Renders one lazy-list entry as a tinted Material 3 card whose body is ClassCardContent, which
 * receives every state and list this item was built with, unchanged. The fields form four parallel
 * groups (class, subject, classroom, period). Each group has an option list, an expanded flag, an
 * add-dialog flag and a current selection. One input state and the view model are shared by all
 * four groups.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

/**
 * Selections arrive as read-only State, while the expanded and dialog flags are MutableState, so
 * only the flags can be written from what this item passes on. Period options and the period
 * selection are Int, while the other three groups use String.
 */
internal class ClassCardItem(
    private val classOptions: List<String>,
    private val newOptionInput: MutableState<String>,
    private val showAddClassDialog: MutableState<Boolean>,
    private val classExpanded: MutableState<Boolean>,
    private val selectedClass: State<String>,
    private val viewModel: AttendanceViewModel,
    private val showAddSubjectDialog: MutableState<Boolean>,
    private val subjectExpanded: MutableState<Boolean>,
    private val selectedSubject: State<String>,
    private val subjectOptions: List<String>,
    private val showAddClassroomDialog: MutableState<Boolean>,
    private val classroomExpanded: MutableState<Boolean>,
    private val selectedClassroom: State<String>,
    private val classroomOptions: List<String>,
    private val showAddPeriodDialog: MutableState<Boolean>,
    private val periodExpanded: MutableState<Boolean>,
    private val selectedPeriod: State<Int>,
    private val periodOptions: List<Int>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        // The container colour is surfaceVariant at 0.35 alpha, so the card lightly tints the list
        // background rather than covering it with the full variant colour.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f),
            ),
        ) {
            ClassCardContent(
                classOptions = classOptions,
                newOptionInput = newOptionInput,
                showAddClassDialog = showAddClassDialog,
                classExpanded = classExpanded,
                selectedClass = selectedClass,
                viewModel = viewModel,
                showAddSubjectDialog = showAddSubjectDialog,
                subjectExpanded = subjectExpanded,
                selectedSubject = selectedSubject,
                subjectOptions = subjectOptions,
                showAddClassroomDialog = showAddClassroomDialog,
                classroomExpanded = classroomExpanded,
                selectedClassroom = selectedClassroom,
                classroomOptions = classroomOptions,
                showAddPeriodDialog = showAddPeriodDialog,
                periodExpanded = periodExpanded,
                selectedPeriod = selectedPeriod,
                periodOptions = periodOptions,
            )
        }
    }
}
