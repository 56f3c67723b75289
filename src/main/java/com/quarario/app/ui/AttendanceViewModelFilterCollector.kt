/*
 * Forwards each filter key it receives to loadSessionByFilter, so every new key starts one load.
 */
package com.quarario.app.ui

import kotlinx.coroutines.flow.FlowCollector

internal class AttendanceViewModelFilterCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<FilterKey> {
    override suspend fun emit(key: FilterKey) {
        viewModel.loadSessionByFilter(key)
    }
}
