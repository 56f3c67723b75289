/*
 * Holds one snapshot of what the teaching schedule screen shows and which of its selections are
 * active.
 */
package com.quarario.app.ui

import com.quarario.app.data.TeachingScheduleEntity
import com.quarario.app.data.TeachingScheduleImportSummary

/**
 * Every field has a default, so the no-argument constructor gives the starting state: no
 * schedules, teacher view, nothing selected, day 0.
 */
data class TeachingScheduleUiState(
    val schedules: List<TeachingScheduleEntity> = emptyList(),
    val allSchedules: List<TeachingScheduleEntity> = emptyList(),
    val teacherOptions: List<ScheduleTeacherOption> = emptyList(),
    val classOptions: List<String> = emptyList(),
    val viewMode: ScheduleViewMode = ScheduleViewMode.TEACHER,
    val selectedTeacher: String = "",
    val selectedClass: String = "",
    val selectedDay: Int = 0,
    val isBusy: Boolean = false,
    val message: String? = null,
    val importSummary: TeachingScheduleImportSummary? = null
)
