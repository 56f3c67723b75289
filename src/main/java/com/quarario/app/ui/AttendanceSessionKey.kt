/*
 * Supplies each attendance session's id as its key, as a plain function value.
 */
package com.quarario.app.ui

import com.quarario.app.data.HalaqohAttendanceSessionEntity

object AttendanceSessionKey : (HalaqohAttendanceSessionEntity) -> Any? {
    override fun invoke(it: HalaqohAttendanceSessionEntity): Any? {
        return it.id
    }
}
