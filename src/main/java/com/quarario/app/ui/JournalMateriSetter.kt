/*
 * Change callback forwarding each edited String to viewModel.setJournalMateri.
 */
package com.quarario.app.ui

internal class JournalMateriSetter(
    private val viewModel: AttendanceViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setJournalMateri(value)
    }
}
