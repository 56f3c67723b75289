package com.quarario.app.data

/**
 * Theme choices, stored by name; renaming a constant resets saved choices to SYSTEM.
 */
enum class AppThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
