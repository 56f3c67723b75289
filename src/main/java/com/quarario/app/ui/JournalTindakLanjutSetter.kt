/*
 * Change callback forwarding each edited String to viewModel.setJournalTindakLanjut, one call per
 * edit.
 */
package com.quarario.app.ui

internal class JournalTindakLanjutSetter(
    private val viewModel: AttendanceViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setJournalTindakLanjut(value)
    }
}
