/*
 * Packs the schedule form's state holders into one TeachingScheduleDraft and hands it to onSave in
 * a single call.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TeachingScheduleDraft
import com.quarario.app.data.TeachingScheduleEntity

/**
 * Every state is read when this runs, so the draft matches the form at the moment of saving.
 * Editing keeps existing's id, and a null existing takes the id from orEmpty. Only the two period
 * fields are parsed, so "3" becomes 3, while the times stay raw strings.
 */
internal fun TeachingScheduleFormDialogSave(
    onSave: (TeachingScheduleDraft) -> Unit,
    existing: TeachingScheduleEntity?,
    teacherUsername: MutableState<String>,
    teacherName: MutableState<String>,
    day: MutableState<Int>,
    periodStart: MutableState<String>,
    periodEnd: MutableState<String>,
    startTime: MutableState<String>,
    endTime: MutableState<String>,
    subject: MutableState<String>,
    className: MutableState<String>,
    classroom: MutableState<String>,
    group: MutableState<String>,
    academicYear: MutableState<String>,
    semester: MutableState<String>
) {
    // Unparseable period numbers are saved as 0
    onSave(TeachingScheduleDraft(existing?.id.orEmpty(), teacherUsername.value, teacherName.value, day.value, periodStart.value.toIntOrNull() ?: 0, periodEnd.value.toIntOrNull() ?: 0, startTime.value, endTime.value, subject.value, className.value, classroom.value, group.value, academicYear.value, semester.value))
}
