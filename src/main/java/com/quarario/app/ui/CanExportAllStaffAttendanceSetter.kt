/*
 * Adapts the staff-attendance export flag state into a (Boolean) -> Unit callback, writing every
 * value it receives.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class CanExportAllStaffAttendanceSetter(
    private val canExportAllStaffAttendance: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        canExportAllStaffAttendance.value = value
    }
}
