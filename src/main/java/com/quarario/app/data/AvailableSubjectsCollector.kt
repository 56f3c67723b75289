/*
 * Adds the default subjects in front of each emitted list, then removes blanks and duplicates and
 * sorts before passing the list downstream.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class AvailableSubjectsCollector(
    private val downstream: FlowCollector<List<String>>,
    private val defaults: List<String>,
) : FlowCollector<List<String>> {
    override suspend fun emit(value: List<String>) {
        // For example, defaults [Math] and value [Art, Math, ""] give [Art, Math].
        downstream.emit((defaults + value).filter { it.isNotBlank() }.distinct().sorted())
    }
}
