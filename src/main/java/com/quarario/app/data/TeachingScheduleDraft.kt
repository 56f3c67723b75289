/*
 * Holds one teaching-schedule entry as plain values, all defaulted so an empty entry needs no
 * arguments.
 */
package com.quarario.app.data

/**
 * Unlike TeachingScheduleEntity, it has no school, source, active flag or timestamps.
 */
data class TeachingScheduleDraft(
    val id: String = "",
    val teacherUsername: String = "",
    val teacherName: String = "",
    val dayOfWeek: Int = 1,
    val periodStart: Int = 1,
    val periodEnd: Int = 1,
    val startTime: String = "07:00",
    val endTime: String = "07:40",
    val subjectName: String = "",
    val className: String = "",
    val classroom: String = "",
    val groupName: String = "",
    val academicYear: String = "",
    val semester: String = ""
)
