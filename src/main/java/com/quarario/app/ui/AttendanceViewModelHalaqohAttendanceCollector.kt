/*
 * Copies each halaqoh attendance session list from the upstream flow into
 * _halaqohAttendanceSessions, replacing the held list rather than merging into it.
 */
package com.quarario.app.ui

import com.quarario.app.data.HalaqohAttendanceSessionEntity
import kotlinx.coroutines.flow.FlowCollector

class AttendanceViewModelHalaqohAttendanceCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<List<HalaqohAttendanceSessionEntity>> {
    override suspend fun emit(value: List<HalaqohAttendanceSessionEntity>) {
        viewModel._halaqohAttendanceSessions.value = value
    }
}
