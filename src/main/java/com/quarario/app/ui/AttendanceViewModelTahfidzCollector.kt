/*
 * Copies each tahfidz setoran list from the upstream flow into _tahfidzSetoranItems, replacing the
 * held list on every emission.
 */
package com.quarario.app.ui

import com.quarario.app.data.TahfidzSetoranEntity
import kotlinx.coroutines.flow.FlowCollector

class AttendanceViewModelTahfidzCollector(
    private val viewModel: AttendanceViewModel,
) : FlowCollector<List<TahfidzSetoranEntity>> {
    override suspend fun emit(value: List<TahfidzSetoranEntity>) {
        viewModel._tahfidzSetoranItems.value = value
    }
}
