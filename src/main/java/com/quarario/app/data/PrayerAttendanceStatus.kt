/*
 * Enumerates prayer attendance states; fromRaw trims and uppercases input, falling back to
 * CONGREGATION when nothing matches.
 */
package com.quarario.app.data

enum class PrayerAttendanceStatus {
    CONGREGATION,
    LATE,
    ALONE,
    EXCUSED,
    OUTSIDE;

    companion object {
        fun fromRaw(raw: String): PrayerAttendanceStatus {
            return entries.firstOrNull { it.name == raw.trim().uppercase() }
                ?: CONGREGATION
        }
    }
}
