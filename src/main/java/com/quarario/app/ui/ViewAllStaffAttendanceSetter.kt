/*
 * Binds one state holder to writeCanViewAllStaffAttendance and exposes it as a (Boolean) -> Unit
 * callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ViewAllStaffAttendanceSetter(
    private val canViewAllStaffAttendance: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = writeCanViewAllStaffAttendance(canViewAllStaffAttendance, value)
}
