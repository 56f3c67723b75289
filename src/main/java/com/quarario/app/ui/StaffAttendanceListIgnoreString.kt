/*
 * Accepts a string argument and discards it, doing nothing.
 */
package com.quarario.app.ui

private object StaffAttendanceListIgnoreString : (String) -> Unit {
    override fun invoke(value: String) {
    }
}
