/*
 * Change callback forwarding each edited String to viewModel.setJournalCatatan.
 */
package com.quarario.app.ui

internal class JournalCatatanSetter(
    private val viewModel: AttendanceViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setJournalCatatan(value)
    }
}
