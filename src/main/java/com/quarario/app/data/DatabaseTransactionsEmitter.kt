/*
 * Streams the named database's observed transaction lists into a flow collector.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

private class DatabaseTransactionsEmitter(
    private val repository: TransactionRepository
) {
    suspend fun FlowCollector<List<TransactionEntity>>.emitTransactionsFor(databaseName: String) {
        // emitAll suspends until the DAO flow completes, relaying each list it emits.
        emitAll(repository.databaseManager.getDatabase(databaseName).transactionDao().observeAllTransactions())
    }
}
