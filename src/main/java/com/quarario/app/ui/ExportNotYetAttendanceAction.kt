/*
 * Builds a CSV of the users who have not yet recorded attendance for one date and shares it, as a
 * file when one can be written and as plain text otherwise. The caller's exporter is tried first,
 * and a locally built CSV is used when it returns nothing.
 */
package com.quarario.app.ui

import android.content.Context
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

internal class ExportNotYetAttendanceAction(
    private val context: Context,
    private val todayDateKey: String,
    private val usersNotYetAttendanceToday: List<AppUserRecord>,
    private val onExportUsersNotYetAttendanceCsv: (String, List<AppUserRecord>) -> String
) : () -> Unit {
    override fun invoke() {
        val fallbackCsv =
            buildNotYetAttendanceCsv(context, todayDateKey, usersNotYetAttendanceToday)
        // A blank result from the callback, whitespace-only included, switches to the locally
        // built fallback CSV.
        val exportedCsv =
            onExportUsersNotYetAttendanceCsv(todayDateKey, usersNotYetAttendanceToday)
                .ifBlank { fallbackCsv }
        val file = exportNotYetAttendanceCsvToFile(context, todayDateKey, exportedCsv)
        // When no file comes back, the same CSV text is shared directly instead.
        if (file != null) {
            shareExportedReport(context, file)
        } else {
            shareTextContent(
                context,
                context.getString(R.string.staff_absent_export_title),
                context.getString(R.string.staff_absent_export_subject, todayDateKey),
                exportedCsv
            )
        }
    }
}
