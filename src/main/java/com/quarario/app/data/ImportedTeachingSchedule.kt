/*
 * Holds one imported timetable entry: weekday, period range with times, subject, class, teacher,
 * and optionally room and group.
 */
package com.quarario.app.data

data class ImportedTeachingSchedule(
    val dayOfWeek: Int,
    val periodStart: Int,
    val periodEnd: Int,
    val startTime: String,
    val endTime: String,
    val subjectName: String,
    val className: String,
    val teacherName: String,
    val teacherShort: String,
    val classroom: String = "",
    val groupName: String = ""
)
