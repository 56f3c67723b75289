package com.example.khgt

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class KhgtDataTest {
    @Test
    fun looksUpHijriMonths() {
        assertEquals(0, KhgtData.findMonthIndex(1447, 1))
        // Ramadan 1447 starts on JD 2461089.5 (18 February 2026) and has 30 days
        assertEquals(2461089.5, KhgtData.getMonthStart(1447, 9)!!, 0.0)
        assertEquals(30, KhgtData.getMonthDays(1447, 9))
        assertEquals("Ramadan", KhgtData.monthNames[8])
        assertEquals(-1, KhgtData.findMonthIndex(1446, 12))
        assertNull(KhgtData.getMonthStart(1748, 1))
        assertEquals(KhgtData.data.last().jdStart + KhgtData.data.last().totalDays - 1, KhgtData.lastEnd, 0.0)
        assertEquals(2460852.5, KhgtData.firstStart, 0.0)
        // Each month starts the day after the previous one ends.
        KhgtData.data.zipWithNext().forEach { (a, b) -> assertEquals("${b.year}-${b.month}", a.jdStart + a.totalDays, b.jdStart, 0.0) }
    }
}
