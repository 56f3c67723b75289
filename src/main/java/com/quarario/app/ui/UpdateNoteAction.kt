/*
 * Binds one row, sending each String passed in to updateNote with that row's studentId.
 */
package com.quarario.app.ui

internal class UpdateNoteAction(
    private val viewModel: AttendanceViewModel,
    private val row: KbmAttendanceItemUi,
) : (String) -> Unit {
    override fun invoke(it: String) {
        viewModel.updateNote(row.studentId, it)
    }
}
