/*
 * Turns a (String) -> Unit export callback into a click action bound to one username.
 */
package com.quarario.app.ui

internal class ExportUserAttendanceReportAction(private val onExportUserAttendanceReport: (String) -> Unit, private val currentUsername: String) : () -> Unit { override fun invoke() = onExportUserAttendanceReport(currentUsername) }
