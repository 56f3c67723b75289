/*
 * Maps raw status text to an enum value.
 */
package com.quarario.app.data

import java.util.Locale

enum class TeacherAttendanceStatus {
    PRESENT,
    LATE,
    SICK,
    LEAVE;

    companion object {
        fun fromRaw(raw: String): TeacherAttendanceStatus {
            // Trims the input and uppercases it with Locale.ROOT. ALFA, TELAT and ABSENT become
            // LATE, exact enum names match themselves, and any other input, including an empty
            // string, becomes PRESENT.
            return when (raw.trim().uppercase(Locale.ROOT)) {
                "ALFA", "TELAT", "ABSENT" -> LATE
                else -> entries.firstOrNull { it.name == raw.trim().uppercase(Locale.ROOT) } ?: PRESENT
            }
        }
    }
}
