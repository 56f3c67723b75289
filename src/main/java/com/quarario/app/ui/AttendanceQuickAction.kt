/*
 * Bundles an icon, label, click callback and enabled flag for one attendance action.
 */
package com.quarario.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class AttendanceQuickAction(
    val icon: ImageVector,
    val label: String,
    val onClick: () -> Unit,
    val enabled: Boolean
)
