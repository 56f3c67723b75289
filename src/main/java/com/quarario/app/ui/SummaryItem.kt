/*
 * Lazy-list entry showing attendance counts. It reads hadir, sakit, izin and alpa from the summary
 * State, takes the student total from the size of the items list rather than from the summary, and
 * wires set-all-present to the view model.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class SummaryItem(
    private val viewModel: AttendanceViewModel,
    private val summary: State<KbmSummaryUi>,
    private val items: State<List<KbmAttendanceItemUi>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        KbmSummaryRow(
            hadir = summaryOf(summary).hadir,
            sakit = summaryOf(summary).sakit,
            izin = summaryOf(summary).izin,
            alpa = summaryOf(summary).alpa,
            totalStudents = itemsOf(items).size,
            onSetAllPresent = SetAllPresentAction(viewModel),
        )
    }
}
