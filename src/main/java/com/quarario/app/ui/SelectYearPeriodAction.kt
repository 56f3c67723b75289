/*
 * Click action that reports the YEAR period type to the supplied callback whenever invoked.
 */
package com.quarario.app.ui

internal class SelectYearPeriodAction(
    private val onSelectPeriodType: (ReportPeriodType) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelectPeriodType(ReportPeriodType.YEAR)
    }
}
