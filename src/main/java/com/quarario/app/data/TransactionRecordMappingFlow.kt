/*
 * Presents an entity-list flow as a record-list flow by wrapping each collector in the mapping
 * collector.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class TransactionRecordMappingFlow(
    private val upstream: Flow<List<TransactionEntity>>
) : Flow<List<TransactionRecord>> {
    override suspend fun collect(collector: FlowCollector<List<TransactionRecord>>) {
        // Mapping happens only while collecting, and each collect subscribes to upstream anew.
        upstream.collect(TransactionRecordMappingCollector(collector))
    }
}
