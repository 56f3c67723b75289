/*
 * Orders journal items by dateKey in descending order, newest key first.
 */
package com.quarario.app.data

private class KbmJournalDateKeyDescendingComparator2 : Comparator<KbmJournalReportItem> {
    override fun compare(a: KbmJournalReportItem, b: KbmJournalReportItem): Int = compareValues(b.dateKey, a.dateKey)
}
