/*
 * Adapts a Flow of halaqoh group entities into a Flow of UI rows by wrapping each downstream
 * collector, so every upstream list is converted as it is emitted.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class HalaqohGroupsFlow(
    private val flow: Flow<List<HalaqohGroupEntity>>,
    private val repository: AttendanceStudentRepository
) : Flow<List<HalaqohGroupUi>> {
    override suspend fun collect(collector: FlowCollector<List<HalaqohGroupUi>>) {
        flow.collect(HalaqohGroupsFlowCollector(collector, repository))
    }
}
