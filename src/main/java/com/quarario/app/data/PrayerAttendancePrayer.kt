/*
 * Fixed set of prayers a mark can name, with lenient text parsing.
 */
package com.quarario.app.data

import java.util.Locale

enum class PrayerAttendancePrayer {
    SUBUH,
    DZUHUR,
    ASHAR,
    MAGHRIB,
    ISYA,
    DUHA,
    QIAMULAIL;

    companion object {
        /**
         * Parsing ignores case and surrounding spaces, so " isya " gives ISYA; blank or unknown
         * text falls back to SUBUH.
         */
        fun fromRaw(raw: String): PrayerAttendancePrayer {
            val normalized = raw.trim().uppercase(Locale.ROOT)
            return entries.firstOrNull { it.name == normalized } ?: SUBUH
        }
    }
}
