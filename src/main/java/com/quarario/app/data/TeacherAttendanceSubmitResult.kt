/*
 * Carries a submit outcome and message; attendance stays null unless supplied.
 */
package com.quarario.app.data

data class TeacherAttendanceSubmitResult(
    val success: Boolean,
    val message: String,
    val attendance: TeacherAttendanceRecord? = null
)
