/*
 * Change callback forwarding each edited String to viewModel.setJournalMetode.
 */
package com.quarario.app.ui

internal class JournalMetodeSetter(
    private val viewModel: AttendanceViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setJournalMetode(value)
    }
}
