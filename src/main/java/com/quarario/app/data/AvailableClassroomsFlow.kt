/*
 * Wraps the source flow so every list a collector receives has passed through
 * AvailableClassroomsCollector; each collect call collects the source again.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AvailableClassroomsFlow(
    private val source: Flow<List<String>>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(AvailableClassroomsCollector(collector))
    }
}
