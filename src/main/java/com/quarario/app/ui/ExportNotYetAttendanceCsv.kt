/*
 * Callback that returns the view model's CSV text of users without attendance for the given date
 * key. The text is passed back unchanged.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord

internal class ExportNotYetAttendanceCsv(private val viewModel: FinanceViewModel) : (String, List<AppUserRecord>) -> String {
    override fun invoke(dateKey: String, users: List<AppUserRecord>): String {
        return viewModel.exportUsersNotYetAttendanceCsv(dateKey, users)
    }
}
