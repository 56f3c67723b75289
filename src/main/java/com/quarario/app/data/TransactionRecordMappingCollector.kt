/*
 * Converts each received entity list into records and hands it to the wrapped collector.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class TransactionRecordMappingCollector(
    private val downstream: FlowCollector<List<TransactionRecord>>
) : FlowCollector<List<TransactionEntity>> {
    override suspend fun emit(value: List<TransactionEntity>) {
        // Emits one mapped list for each incoming list, keeping element order.
        downstream.emit(value.map(TransactionEntity::toRecord))
    }
}
