/*
 * A zero-argument callback whose invocation has no effect.
 */
package com.quarario.app.ui

private object StaffAttendanceListNoOpAction : () -> Unit {
    override fun invoke() {
    }
}
