package com.quarario.app.ui

import androidx.compose.ui.graphics.Color

/**
 * Badge text with its background and text colors for punctuality display.
 */
private data class AttendancePunctualityBadge(
    val text: String,
    val backgroundColor: Color,
    val textColor: Color
)
