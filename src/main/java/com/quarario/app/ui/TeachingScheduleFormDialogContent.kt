/*
 * Supplies the teaching schedule form's rows as the content of a lazy list, so a LazyColumn can
 * take an instance directly as its content. Every row is its own lazy item bound to a MutableState
 * that the caller passes in. An edit writes straight into that shared state, and the caller holds
 * the values. Only the first row varies, chosen by canManageAll.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.quarario.app.data.AppUserRecord

/**
 * All field states are owned outside this class. The same objects are read to show a value and
 * written on edit, so no separate change callbacks are needed.
 */
internal class TeachingScheduleFormDialogContent(
    private val canManageAll: Boolean,
    private val users: List<AppUserRecord>,
    private val teacherUsername: MutableState<String>,
    private val teacherName: MutableState<String>,
    private val currentUsername: String,
    private val day: MutableState<Int>,
    private val periodStart: MutableState<String>,
    private val periodEnd: MutableState<String>,
    private val startTime: MutableState<String>,
    private val endTime: MutableState<String>,
    private val subject: MutableState<String>,
    private val className: MutableState<String>,
    private val classroom: MutableState<String>,
    private val group: MutableState<String>,
    private val academicYear: MutableState<String>,
    private val semester: MutableState<String>
) : Function1<LazyListScope, Unit> {
    /**
     * The receiving LazyListScope is named LazyColumn here. Items are appended to it in order
     * every time the list content runs.
     */
    override fun invoke(LazyColumn: LazyListScope) {
        // Only the canManageAll branch passes teacherUsername along, so in the other branch this
        // content never changes it.
        if (canManageAll) {
            LazyColumn.item(
                content = { TeachingScheduleFormDialogTeacherList(users, teacherUsername, teacherName) }
            )
        } else {
            LazyColumn.item(
                content = { TeacherNameField(teacherName, currentUsername).invoke() }
            )
        }
        // Each item call adds one lazy entry, composed only while visible, and the call order here
        // is the on-screen order.
        LazyColumn.item(
            content = { DayChoiceItem(day).invoke() }
        )
        LazyColumn.item(
            content = { PeriodRow(periodStart, periodEnd) }
        )
        LazyColumn.item(
            content = { TimeRow(startTime, endTime) }
        )
        LazyColumn.item(
            content = { SubjectField(subject) }
        )
        // remember, keyed on the state object, keeps one change lambda across recompositions and
        // builds a new one only when a different state is passed. The next two fields follow the
        // same pattern.
        LazyColumn.item(
            content = {
                OutlinedTextField(
                    value = className.value,
                    onValueChange = remember(className) { { value: String -> className.value = value } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Kelas") }
                )
            }
        )
        LazyColumn.item(
            content = {
                OutlinedTextField(
                    value = classroom.value,
                    onValueChange = remember(classroom) { { value: String -> classroom.value = value } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Ruangan") }
                )
            }
        )
        LazyColumn.item(
            content = {
                OutlinedTextField(
                    value = group.value,
                    onValueChange = remember(group) { { value: String -> group.value = value } },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    label = { Text("Kelompok") }
                )
            }
        )
        LazyColumn.item(
            content = { AcademicYearSemesterRow(academicYear, semester) }
        )
    }
}
