/*
 * Copies each halaqoh group list from the upstream flow into _halaqohGroups, replacing the held
 * list on every emission.
 */
package com.quarario.app.ui

import com.quarario.app.data.HalaqohGroupUi
import kotlinx.coroutines.flow.FlowCollector

class AttendanceViewModelHalaqohGroupsCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<List<HalaqohGroupUi>> {
    override suspend fun emit(value: List<HalaqohGroupUi>) {
        viewModel._halaqohGroups.value = value
    }
}
