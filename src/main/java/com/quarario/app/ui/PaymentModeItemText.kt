/*
 * Shows one payment mode string as plain text inside a menu item.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PaymentModeItemText(private val mode: String) {
    @Composable
    operator fun invoke() {
        Text(mode)
    }
}
