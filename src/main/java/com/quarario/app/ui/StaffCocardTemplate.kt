/*
 * Three hexagon card styles, each paired with a display label string.
 */
package com.quarario.app.ui

enum class StaffCocardTemplate(val label: String) {
    CLASSIC("Hexagon Biru"),
    BOLD("Hexagon Cyan"),
    MINIMAL("Hexagon Navy")
}
