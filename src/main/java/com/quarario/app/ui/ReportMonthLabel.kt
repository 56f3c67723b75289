/*
 * Composable label that renders its stored month key through MonthKeyFormatter.monthLabel as a
 * single Text element.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.MonthKeyFormatter

internal class ReportMonthLabel(
    private val monthKey: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(MonthKeyFormatter.monthLabel(monthKey))
    }
}
