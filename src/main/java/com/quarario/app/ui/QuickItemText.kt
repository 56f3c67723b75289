/*
 * Composable content slot that renders a single quick-item string as plain Text.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class QuickItemText(
    private val item: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() { Text(item) }
}
