/*
 * Reduces each emitted list of master option entities to sorted, unique, non-blank strings before
 * forwarding it.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

class MasterOptionsFlowCollector(
    private val collector: FlowCollector<List<String>>
) : FlowCollector<List<AttendanceMasterOptionEntity>> {
    override suspend fun emit(value: List<AttendanceMasterOptionEntity>) {
        collector.emit(
            value
                .map { it.optionValue.trim() }
                .filter { it.isNotBlank() }
                .distinct()
                .sorted()
        )
    }
}
