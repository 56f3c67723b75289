/*
 * Wraps the view model's syncNow call as a no-argument callback.
 */
package com.quarario.app.ui

internal class SyncNowAction(private val viewModel: AttendanceViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.syncNow()
    }
}
