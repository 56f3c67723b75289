/*
 * Ignores the role and the user list and returns an empty string.
 */
package com.quarario.app.ui

import com.quarario.app.data.AppUserRecord

private object StaffAttendanceListEmptyString : (String, List<AppUserRecord>) -> String {
    override fun invoke(role: String, users: List<AppUserRecord>): String = ""
}
