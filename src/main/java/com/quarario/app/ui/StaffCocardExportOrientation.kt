package com.quarario.app.ui

/**
 * Export orientation choice: horizontal, vertical, or both.
 */
enum class StaffCocardExportOrientation { HORIZONTAL, VERTICAL, BOTH }
