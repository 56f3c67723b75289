/*
 * Draws an icon button with fixed content that calls onBack directly when it is clicked.
 */
package com.quarario.app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
private fun SettingsScreenBackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = `ComposableSingletons$SettingsScreenKt`.`lambda-2`
    )
}
