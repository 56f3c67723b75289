package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class AttendanceKbmItem(private val items: List<Any?>, private val viewModel: AttendanceViewModel) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index] as KbmAttendanceItemUi
        // Status and note edits are addressed by item.studentId, not the list index; the entry must be
        // a KbmAttendanceItemUi.
        KbmStudentCard(
            studentName = item.studentName,
            studentMeta = item.studentMeta,
            status = item.status,
            note = item.note,
            onStatusSelected = { newStatus -> viewModel.setKbmStatus(rowId = item.studentId, status = newStatus) },
            onNoteChanged = { newNote -> viewModel.setKbmNote(rowId = item.studentId, note = newNote) }
        )
    }
}
