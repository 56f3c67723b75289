package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.quarario.app.data.AppUserRecord

@Composable
internal fun LazyItemScope.TeachingScheduleFormDialogTeacherList(users: List<AppUserRecord>, teacherUsername: MutableState<String>, teacherName: MutableState<String>) {
    // Shows the stored teacher name, so it still displays when that user is absent from users.
    val selectedInTeachingDatabase = teacherName.value.ifBlank { "Belum dipetakan" }
    // Each user is shown by full name, falling back to the username; the empty entry unmaps the teacher
    val userOptions = users.map { it.username to it.fullName.ifBlank { it.username } } + listOf("" to "Belum dipetakan")
    // Picker callback is cached per state pair and rebuilt only when either state object changes.
    ScheduleChoiceField("Guru/User", selectedInTeachingDatabase, userOptions, remember(teacherUsername, teacherName) { TeachingScheduleFormDialogTeacherPicked(teacherUsername, teacherName) })
}
