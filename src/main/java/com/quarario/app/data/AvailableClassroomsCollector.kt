/*
 * Passes each emitted list of class names downstream without blank entries or duplicates, sorted
 * in ascending order.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class AvailableClassroomsCollector(
    private val downstream: FlowCollector<List<String>>,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        downstream.emit(value.filter { it.isNotBlank() }.distinct().sorted())
    }
}
