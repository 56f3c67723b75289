/*
 * Carries one student's attendance status and note, with no ids or timestamps.
 */
package com.quarario.app.data

data class HalaqohAttendanceItemInput(
    val studentId: String,
    val status: String,
    val note: String,
)
