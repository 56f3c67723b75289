/*
 * Forwards a username to the view model's markReminderSent as a one-argument callback.
 */
package com.quarario.app.ui

internal class MarkReminderSent(private val viewModel: FinanceViewModel) : (String) -> Unit {
    override fun invoke(username: String) {
        viewModel.markReminderSent(username)
    }
}
