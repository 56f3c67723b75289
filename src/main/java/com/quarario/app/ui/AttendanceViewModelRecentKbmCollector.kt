/*
 * Maps each KBM session list into list-item UI objects and stores them in _recentKbmSessions,
 * keeping order and count.
 */
package com.quarario.app.ui

import com.quarario.app.data.KbmSessionEntity
import kotlinx.coroutines.flow.FlowCollector

class AttendanceViewModelRecentKbmCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<List<KbmSessionEntity>> {
    override suspend fun emit(value: List<KbmSessionEntity>) {
        viewModel._recentKbmSessions.value = value.map {
            // Arguments are positional, so their order must match the constructor's parameters; a
            // reorder could swap fields that share a type.
            KbmSessionListItemUi(
                it.id,
                it.dateKey,
                it.kelas,
                it.subject,
                it.period,
                it.classroom,
                it.materi,
                it.syncStatus,
            )
        }
    }
}
