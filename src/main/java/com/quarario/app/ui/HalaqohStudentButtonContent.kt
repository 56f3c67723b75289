/*
 * Shows a student's name after a check mark, as the label inside a button's row content.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.HalaqohStudentButtonContent(name: String) {
    Text(text = "✓ $name")
}
