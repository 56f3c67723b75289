/*
 * Wraps the source flow so each collector gets its lists merged with the defaults by
 * AvailableSubjectsCollector; each collect call collects the source again.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class AvailableSubjectsFlow(
    private val source: Flow<List<String>>,
    private val defaults: List<String>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) {
        source.collect(AvailableSubjectsCollector(collector, defaults))
    }
}
