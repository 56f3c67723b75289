/*
 * Holds a fixed label string and, when invoked as row content, draws it as one Text.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class PayrollRunRowLabel(
    private val actionLabel: String
) {
    @Composable
    operator fun invoke(buttonScope: androidx.compose.foundation.layout.RowScope) {
        Text(actionLabel)
    }
}
