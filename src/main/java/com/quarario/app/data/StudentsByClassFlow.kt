/*
 * Gives each collector the source's student lists, filtered to one class by
 * StudentsByClassFilterCollector; the class string is not trimmed here.
 */
package com.quarario.app.data

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StudentsByClassFlow(
    private val source: Flow<List<StudentEntity>>,
    private val normalizedClass: String,
) : Flow<List<StudentEntity>> {
    override suspend fun collect(collector: FlowCollector<List<StudentEntity>>) {
        source.collect(StudentsByClassFilterCollector(collector, normalizedClass))
    }
}
