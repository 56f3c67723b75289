/*
 * Pairs a report period type with its key string and a display label.
 */
package com.quarario.app.ui

data class ReportPeriodSelection(
    val type: ReportPeriodType,
    val key: String,
    val label: String
)
