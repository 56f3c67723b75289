/*
 * Pairs a teacher's username with a name as one choice.
 */
package com.quarario.app.ui

data class ScheduleTeacherOption(
    val username: String,
    val name: String
)
