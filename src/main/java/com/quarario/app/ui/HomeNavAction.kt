/*
 * Bundles a navigation entry's key, label, icon and selected state with its click callback.
 */
package com.quarario.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class HomeNavAction(
    val key: String,
    val label: String,
    val icon: ImageVector,
    val selected: Boolean,
    val onClick: () -> Unit
)
