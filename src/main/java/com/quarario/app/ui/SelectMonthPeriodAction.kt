/*
 * Click action that reports the MONTH period type to the given callback on every invoke.
 */
package com.quarario.app.ui

internal class SelectMonthPeriodAction(
    private val onSelectPeriodType: (ReportPeriodType) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectPeriodType(ReportPeriodType.MONTH)
    }
}
