/*
 * File-private enum with month and year choices, so code in other files cannot refer to it.
 */
package com.quarario.app.ui

private enum class ReportPeriodMode {
    MONTH,
    YEAR
}
