/*
 * Writes the chosen year key into shared Compose state, so composables reading that state
 * recompose with the new year.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ReportYearSelectAction(
    private val selectedReportYearKeyDelegate: MutableState<String>
) : (String) -> Unit {
    override fun invoke(yearKey: String) {
        selectedReportYearKeyDelegate.value = yearKey
    }
}
