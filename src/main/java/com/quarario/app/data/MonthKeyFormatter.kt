/*
 * Turns epoch-millisecond timestamps into zero-padded year_month keys and turns such keys back
 * into readable month labels in the id-ID locale.
 */
package com.quarario.app.data

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

object MonthKeyFormatter {
    private val localeId = Locale("id", "ID")

    fun formatMonthKey(timestamp: Long): String {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        // Calendar.MONTH is zero-based, hence the +1; Locale.US keeps the digits ASCII, and the
        // month comes from the device's default time zone.
        return String.format(Locale.US, "%04d_%02d", year, month)
    }

    fun currentMonthKey(): String = formatMonthKey(System.currentTimeMillis())

    fun monthLabel(monthKey: String): String {
        val parts = monthKey.split("_")
        if (parts.size != 2) return monthKey
        val year = parts[0].toIntOrNull() ?: return monthKey
        val month = parts[1].toIntOrNull() ?: return monthKey
        // A key without exactly two numeric parts, or whose month falls outside 1..12, is returned
        // unchanged as its own label.
        if (month !in 1..12) return monthKey
        val symbols = DateFormatSymbols(localeId)
        val monthName = symbols.months[month - 1]
        return "$monthName $year"
    }
}
