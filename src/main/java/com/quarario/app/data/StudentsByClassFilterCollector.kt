/*
 * Keeps only the students whose rombel matches the given class before passing each list
 * downstream.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.FlowCollector

internal class StudentsByClassFilterCollector(
    private val downstream: FlowCollector<List<StudentEntity>>,
    private val normalizedClass: String,
) : FlowCollector<List<StudentEntity>> {
    override suspend fun emit(value: List<StudentEntity>) {
        // The rombel is trimmed and compared ignoring case, so " 7a " matches 7A.
        downstream.emit(value.filter { it.rombel.orEmpty().trim().equals(normalizedClass, ignoreCase = true) })
    }
}
