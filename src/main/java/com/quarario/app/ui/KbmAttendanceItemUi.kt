/*
 * Holds one student's attendance row as plain strings: identity, name, extra meta text, status and
 * note.
 */
package com.quarario.app.ui

data class KbmAttendanceItemUi(
    val studentId: String,
    val studentName: String,
    val studentMeta: String,
    val status: String,
    val note: String,
)
