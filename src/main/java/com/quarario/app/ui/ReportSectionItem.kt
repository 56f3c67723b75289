/*
 * Renders the KBM journal report section as a lazy list item from the current value of the reports
 * state. A 16 dp spacer follows it to separate it from the next item.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.data.KbmJournalReportItem

internal class ReportSectionItem(private val kbmJournalReportsState: State<List<KbmJournalReportItem>>) {
    @Composable
    operator fun LazyItemScope.invoke() {
        ReportSectionKbmJournal(kbmJournalReports = kbmJournalReportsState.value)
        Spacer(modifier = Modifier.height(16.dp))
    }
}
