/*
 * Turns a Flow of master option entities into a Flow of cleaned option strings by wrapping each
 * downstream collector.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MasterOptionsFlow(
    private val flow: Flow<List<AttendanceMasterOptionEntity>>
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        flow.collect(MasterOptionsFlowCollector(collector))
    }
}
