/*
 * Merges eight fixed tables into one lazily built list of month records and answers year-and-month
 * lookups by scanning it linearly. The span bounds read the list's first and last entries, so they
 * rely on the tables being added in chronological order.
 */
package com.example.khgt

import kotlin.LazyThreadSafetyMode

object KhgtData {

    /**
     * PUBLICATION mode lets racing threads each build the list, but only the first finished result
     * is kept.
     */
    val data: List<KhgtMonth> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        buildList {
            addAll(KhgtDataYears1447To1486.data())
            addAll(KhgtDataYears1487To1526.data())
            addAll(KhgtDataYears1527To1566.data())
            addAll(KhgtDataYears1567To1606.data())
            addAll(KhgtDataYears1607To1646.data())
            addAll(KhgtDataYears1647To1686.data())
            addAll(KhgtDataYears1687To1726.data())
            addAll(KhgtDataYears1727To1747.data())
        }
    }

    val firstStart: Double get() = data.first().jdStart
    
    /**
     * Start of the final day. With 1747/12 as the last entry, this is 2567487.5 + 30 - 1 =
     * 2567516.5.
     */
    val lastEnd: Double get() = data.last().jdStart + data.last().totalDays - 1

    val monthNames = listOf(
        "Muharram", "Safar", "Rabiul Awal",
        "Rabiul Akhir", "Jumadil Awal", "Jumadil Akhir",
        "Rajab", "Syaban", "Ramadan",
        "Syawal", "Zulkaidah", "Zulhijah"
    )

    fun findMonthIndex(year: Int, month: Int): Int {
        // Returns -1 when no entry matches, and the first match when several do.
        return data.indexOfFirst { it.year == year && it.month == month }
    }

    fun getMonthStart(year: Int, month: Int): Double? {
        return data.find { it.year == year && it.month == month }?.jdStart
    }

    fun getMonthDays(year: Int, month: Int): Int? {
        return data.find { it.year == year && it.month == month }?.totalDays
    }
}
