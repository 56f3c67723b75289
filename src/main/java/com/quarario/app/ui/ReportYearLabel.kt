/*
 * Composable content that shows its year key as Text exactly as given, with no formatting.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class ReportYearLabel(
    private val yearKey: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(yearKey)
    }
}
