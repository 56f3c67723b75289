/*
 * Holds a badge's text together with its background and text Compose colors.
 */
package com.quarario.app.ui

import androidx.compose.ui.graphics.Color

internal data class AttendancePunctualityBadge(
    val text: String,
    val backgroundColor: Color,
    val textColor: Color
)
