/*
 * Parses attendance kinds by trimmed, root-locale uppercase name match; unknown or empty input
 * becomes CHECK_IN.
 */
package com.quarario.app.data

import java.util.Locale

enum class TeacherAttendanceType {
    CHECK_IN,
    CHECK_OUT,
    ACTIVITY;

    companion object {
        fun fromRaw(raw: String): TeacherAttendanceType {
            return entries.firstOrNull { it.name == raw.trim().uppercase(Locale.ROOT) } ?: CHECK_IN
        }
    }
}
