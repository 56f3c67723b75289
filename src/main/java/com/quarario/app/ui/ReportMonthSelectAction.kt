/*
 * Writes the chosen month key into shared Compose state, so composables reading that state
 * recompose with the new month.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ReportMonthSelectAction(
    private val selectedReportMonthKeyDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(monthKey: String) {
        selectedReportMonthKeyDelegate.value = monthKey
    }
}
