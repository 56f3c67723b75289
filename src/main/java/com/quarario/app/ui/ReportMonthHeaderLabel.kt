/*
 * Composable content that shows a fixed month key as text, after formatting it through
 * MonthKeyFormatter.monthLabel.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.MonthKeyFormatter

internal class ReportMonthHeaderLabel(
    private val monthKey: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(MonthKeyFormatter.monthLabel(monthKey))
    }
}
