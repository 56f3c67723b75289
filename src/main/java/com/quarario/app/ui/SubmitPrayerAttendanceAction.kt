/*
 * Wraps the view model's prayer attendance submission as a three-argument callback, passing
 * prayer, status and note through unchanged.
 */
package com.quarario.app.ui

import com.quarario.app.data.PrayerAttendancePrayer
import com.quarario.app.data.PrayerAttendanceStatus

internal class SubmitPrayerAttendanceAction(
    private val viewModel: FinanceViewModel
) : (PrayerAttendancePrayer, PrayerAttendanceStatus, String) -> Unit {

    override fun invoke(prayer: PrayerAttendancePrayer, status: PrayerAttendanceStatus, note: String) {
        viewModel.submitPrayerAttendance(prayer, status, note)
    }
}
