/*
 * Records the selected report period in Compose state as the enum constant's name String rather
 * than as the enum value itself.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ReportPeriodModeSelectAction(
    private val reportPeriodModeDelegate: MutableState<String>
) : (ReportPeriodType) -> Unit {
    override fun invoke(mode: ReportPeriodType) {
        reportPeriodModeDelegate.value = mode.name
    }
}
