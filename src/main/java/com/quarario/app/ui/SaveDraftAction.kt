/*
 * Wraps the view model's saveDraft call as a no-argument callback.
 */
package com.quarario.app.ui

internal class SaveDraftAction(private val viewModel: AttendanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveDraft()
    }
}
