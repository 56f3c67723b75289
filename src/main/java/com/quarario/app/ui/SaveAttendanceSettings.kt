/*
 * Forwards a username with check-in and check-out strings, in that order, to the view model's
 * attendance settings save.
 */
package com.quarario.app.ui

internal class SaveAttendanceSettings(private val viewModel: FinanceViewModel) : (String, String, String) -> Unit {
    override fun invoke(username: String, checkIn: String, checkOut: String) {
        viewModel.saveAttendanceSettings(username, checkIn, checkOut)
    }
}
