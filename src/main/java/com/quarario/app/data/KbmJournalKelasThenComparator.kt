/*
 * Uses the base comparator's order first and sorts its ties by kelas ascending.
 */
package com.quarario.app.data

private class KbmJournalKelasThenComparator(
    private val base: Comparator<KbmJournalReportItem>,
) : Comparator<KbmJournalReportItem> {
    override fun compare(a: KbmJournalReportItem, b: KbmJournalReportItem): Int =
        base.compare(a, b).takeIf { it != 0 } ?: compareValues(a.kelas, b.kelas)
}
