package com.quarario.app.data

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object SyncHelpers {
    // A pull page from rows sorted by update time: the first `limit`, plus the rows sharing the
    // last one's update time, since the next pull starts strictly after it.
    fun <T> pageOfWholeUpdateTimes(sorted: List<T>, limit: Int, updatedAtMs: (T) -> Long): List<T> {
        val head = sorted.take(limit)
        val last = head.lastOrNull() ?: return head
        return head + sorted.drop(head.size).takeWhile { updatedAtMs(it) == updatedAtMs(last) }
    }

    fun normalizeMonthKeyOrNull(rawMonthKey: String): String? {
        // Hyphens become underscores before matching; null if the regex still rejects it.
        val normalized = rawMonthKey.trim().replace('-', '_')
        return normalized.takeIf { FinanceConstants.MONTH_KEY_REGEX.matches(it) }
    }

    fun resolveServerSyncKey(existingSyncKey: String, deviceId: String, monthKey: String, localId: Long): String {
        val trimmed = existingSyncKey.trim()
        if (trimmed.isNotEmpty()) {
            // An existing key wins; disallowed characters become underscores, capped at 120.
            return trimmed.replace(Regex("[^A-Za-z0-9_:\\-.]"), "_").take(120)
        }
        if (deviceId.isBlank() || monthKey.isBlank() || localId <= 0L) return ""
        return "$deviceId:$monthKey:$localId".replace(Regex("[^A-Za-z0-9_:\\-.]"), "_").take(120)
    }

    fun normalizeAttendanceDate(rawDate: String, timestamp: Long): String {
        val trimmed = rawDate.trim()
        return if (FinanceConstants.ATTENDANCE_DATE_REGEX.matches(trimmed)) {
            trimmed
        } else {
            // Invalid dates fall back to the timestamp's day in the default time zone.
            SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(timestamp))
        }
    }
}
