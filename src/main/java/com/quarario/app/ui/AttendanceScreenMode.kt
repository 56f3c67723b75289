/*
 * Lists five attendance screen modes as constants of a single enum.
 */
package com.quarario.app.ui

enum class AttendanceScreenMode {
    INPUT,
    REPORT,
    HALAQOH_SETTING,
    HALAQOH_ATTENDANCE,
    SETORAN
}
