/*
 * Tells reporting by month apart from reporting by year.
 */
package com.quarario.app.ui

enum class ReportPeriodType {
    MONTH,
    YEAR
}
