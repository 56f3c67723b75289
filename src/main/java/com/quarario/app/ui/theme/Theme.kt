/*
 * Applies one of two fixed Material 3 color schemes, light or dark, to the given composable
 * content. The system dark-mode setting picks the scheme unless the caller passes darkTheme.
 */
package com.quarario.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Color roles not set here keep the Material 3 light defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF0A9396),
    onPrimary = Color.White,
    secondary = Color(0xFF94D2BD),
    onSecondary = Color(0xFF001F2A),
    tertiary = Color(0xFFEE9B00),
    background = Color(0xFFF4F8FA),
    surface = Color.White,
    onSurface = Color(0xFF1B1B1B)
)

/**
 * Color roles not listed fall back to the Material 3 dark defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF42BEBF),
    onPrimary = Color(0xFF002A2C),
    secondary = Color(0xFF65C8AF),
    onSecondary = Color(0xFF002A24),
    tertiary = Color(0xFFFFB545),
    background = Color(0xFF101A1F),
    surface = Color(0xFF172228),
    onSurface = Color(0xFFE6EEF2)
)

@Composable
fun CybertrenTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    // Only colors are overridden, so typography and shapes stay at MaterialTheme defaults.
    MaterialTheme(
        colorScheme = colorScheme,
        content = content
    )
}
