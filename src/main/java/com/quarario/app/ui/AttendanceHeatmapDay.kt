/*
 * Holds one heatmap cell: a date with its day-of-year and week index.
 */
package com.quarario.app.ui

import java.time.LocalDate

internal data class AttendanceHeatmapDay(
    val date: LocalDate,
    val dayOfYear: Int,
    val weekIndex: Int
)
