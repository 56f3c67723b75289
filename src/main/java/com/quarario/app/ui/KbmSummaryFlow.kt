/*
 * Wraps an attendance item flow so each collection collects upstream and emits one summary per
 * list.
 */
package com.quarario.app.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Turns each attendance list into counts per status code.
class KbmSummaryFlow(
    private val upstream: Flow<List<KbmAttendanceItemUi>>,
) : Flow<KbmSummaryUi> {
    override suspend fun collect(collector: FlowCollector<KbmSummaryUi>) {
        upstream.collect { items ->
            collector.emit(
                KbmSummaryUi(
                    hadir = items.count { it.status == "H" },
                    sakit = items.count { it.status == "S" },
                    izin = items.count { it.status == "I" },
                    alpa = items.count { it.status == "A" },
                ),
            )
        }
    }
}
