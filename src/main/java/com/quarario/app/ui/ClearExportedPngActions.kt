/*
 * Resets the shared exported report file list state to an empty list.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

fun clearExportedPngActions(exportedPngActions: MutableState<List<ExportedReportFile>>) {
    exportedPngActions.value = emptyList()
}
