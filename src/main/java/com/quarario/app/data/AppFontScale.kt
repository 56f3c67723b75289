/*
 * Text size steps, each with a scale multiplier; stored by name, so renaming a constant resets
 * saved choices to NORMAL.
 */
package com.quarario.app.data

enum class AppFontScale(val multiplier: Float) {
    SMALL(0.9f),
    NORMAL(1.0f),
    LARGE(1.15f),
    EXTRA_LARGE(1.3f)
}
