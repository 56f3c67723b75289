/*
 * Lazy-list entry for the lesson journal form. It reads the four text fields from the journal
 * State and wires each field's change callback to a setter object that forwards the new text to
 * the matching view model method.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class JournalItem(
    private val viewModel: AttendanceViewModel,
    private val journal: State<KbmJournalFormUi>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        KbmJournalFormSection(
            materi = journalOf(journal).materi,
            metode = journalOf(journal).metode,
            catatan = journalOf(journal).catatan,
            tindakLanjut = journalOf(journal).tindakLanjut,
            onMateriChange = JournalMateriSetter(viewModel),
            onMetodeChange = JournalMetodeSetter(viewModel),
            onCatatanChange = JournalCatatanSetter(viewModel),
            onTindakLanjutChange = JournalTindakLanjutSetter(viewModel),
        )
        // The 80 dp spacer sits inside this same item, adding empty space below the form.
        Spacer(Modifier.height(80.dp))
    }
}
