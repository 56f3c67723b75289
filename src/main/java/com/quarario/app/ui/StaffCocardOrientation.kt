/*
 * Two card layouts, each carrying the text appended to exported filenames.
 */
package com.quarario.app.ui

internal enum class StaffCocardOrientation(val filenameSuffix: String) {
    HORIZONTAL("horizontal"),
    VERTICAL("vertikal")
}
