/*
 * Wraps the view model's saveAndSync call as a no-argument callback.
 */
package com.quarario.app.ui

internal class SaveAndSyncAction(private val viewModel: AttendanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.saveAndSync()
    }
}
