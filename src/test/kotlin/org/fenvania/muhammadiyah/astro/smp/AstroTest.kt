package org.fenvania.muhammadiyah.astro.smp

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.Math.toDegrees
import java.lang.Math.toRadians
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AstroTest {
    private val jdm = JulianDay()

    // Jakarta, 21 June 2024, local midnight in WIB (UTC+7)
    private val lon = 106.8456
    private val lat = -6.2088
    private val jd0 = jdm.kmJD(2024.0, 6.0, 21.0, tZone = 7.0)
    private val minute = 1.0 / 60

    // Second computation: the USNO "approximate solar coordinates", giving declination and
    // equation of time in degrees.
    private fun usnoSun(jd: Double): Pair<Double, Double> {
        val n = jd - 2451545.0
        val q = 280.459 + 0.98564736 * n
        val g = toRadians(357.529 + 0.98560028 * n)
        val l = toRadians(q + 1.915 * sin(g) + 0.020 * sin(2 * g))
        val e = toRadians(23.439 - 0.00000036 * n)
        val ra = toDegrees(atan2(cos(e) * sin(l), cos(l)))
        return toDegrees(asin(sin(e) * sin(l))) to ((q - ra) % 360 + 540) % 360 - 180
    }

    // Local time when the USNO sun stands at altitude h, before (-1) or after (+1) transit.
    private fun timeAt(guess: Double, h: Double, side: Int): Double {
        var t = guess
        repeat(3) {
            val (dec, eot) = usnoSun(jd0 + t / 24)
            val d = toRadians(dec)
            val p = toRadians(lat)
            val ha = toDegrees(acos((sin(toRadians(h)) - sin(p) * sin(d)) / (cos(p) * cos(d))))
            t = 12 + 7 - lon / 15 - eot / 15 + side * ha / 15
        }
        return t
    }

    @Test
    fun julianDayAndBack() {
        assertEquals(2451545.0, jdm.kmJD(2000.0, 1.0, 1.0, 12.0), 1e-9) // J2000.0
        // Meeus, Astronomical Algorithms, examples 7.a and 7.b (the second in the Julian calendar)
        assertEquals(2436116.31, jdm.kmJD(1957.0, 10.0, 4.81), 1e-9)
        assertEquals(1842713.0, jdm.kmJD(333.0, 1.0, 27.5), 1e-9)
        val back = jdm.jdKM(2436116.31)
        assertEquals(listOf(1957.0, 10.0, 4.0), back.take(3))
        assertEquals(19.44, back[3], 1e-6)
        // 17 August 1945 fell on a Friday, pasaran Legi
        assertEquals("Jum'at Legi, 17 Agustus 1945 M", jdm.jdKMF(jdm.kmJD(1945.0, 8.0, 17.0, 10.0, 7.0), 7.0))
    }

    @Test
    fun prayerTimesMatchASecondComputation() {
        val sl = FenvaniaMawaqitSalat()
        val transit = 12 + 7 - lon / 15 - usnoSun(jd0 + 0.5).second / 15
        val horizon = -0.8333 - 0.0347 * sqrt(8.0) // refraction, semi-diameter and dip at 8 m
        // Zhuhur waits for the sun's trailing limb, 16 arcminutes or about 1.07 minutes of time
        assertEquals(transit + 16.0 / 60 / 15, sl.ptZhuhur(jd0, lon, 7.0), minute)
        assertEquals(timeAt(4.0, -20.0, -1), sl.ptShubuh(jd0, lon, lat, 7.0, -20.0), minute)
        assertEquals(timeAt(6.0, horizon, -1), sl.ptSyuruq(jd0, lon, lat, 8.0, 7.0), minute)
        assertEquals(timeAt(7.0, 4.5, -1), sl.ptDhuha(jd0, lon, lat, 7.0, 4.5), minute)
        val noonDec = usnoSun(jd0 + transit / 24).first
        for (madzhab in listOf(1.0, 2.0)) {
            // shadow length = madzhab x object + noon shadow
            val asr = toDegrees(atan(1 / (madzhab + tan(toRadians(abs(lat - noonDec))))))
            assertEquals(timeAt(15.0, asr, 1), sl.ptAshar(jd0, lon, lat, 7.0, madzhab), minute)
        }
        assertEquals(timeAt(18.0, horizon, 1), sl.ptGhurub(jd0, lon, lat, 8.0, 7.0), minute)
        assertEquals(timeAt(19.0, -18.0, 1), sl.ptIsya(jd0, lon, lat, 7.0, -18.0), minute)
        // Refraction near 32 degrees altitude is 1 to 2 arcminutes
        val noon = jd0 + transit / 24
        val lowered = sl.sunAltitudeAtAsr(noon, lat) - sl.sunAltitudeAtAsr(noon, lat, useRefraction = true)
        assertTrue(lowered in 1.0 / 60..2.0 / 60)
    }

    @Test
    fun qiblaAzimuthAndShadowTimes() {
        val hk = FenvaniaKiblat()
        val qibla = hk.azimutKiblat(lon, lat)
        assertEquals(295.0, qibla, 0.5) // the published qibla of Jakarta, about 295 degrees
        // At the daily qibla-shadow time the USNO sun stands on the qibla line
        val t = hk.bayangKiblatHarian(jd0, lon, lat, 7.0)
        val (dec, eot) = usnoSun(jd0 + t / 24)
        val ha = toRadians((t - (12 + 7 - lon / 15 - eot / 15)) * 15)
        val p = toRadians(lat)
        val az = toDegrees(atan2(sin(ha), cos(ha) * sin(p) - tan(toRadians(dec)) * cos(p))) + 180
        assertEquals(0.0, sin(toRadians(az - qibla)), 0.004)
        // Rashdul qibla: the sun is overhead the Kaaba about 28 May 09:18 UT and 16 July 09:27 UT
        val (may, july) = hk.bayangKiblatTahunan(2026.0, 0.0).map { jdm.jdKM(it) }
        assertEquals(5.0, may[1], 0.0)
        assertTrue(may[2] in 27.0..28.0)
        assertEquals(9.3, may[3], 0.05)
        assertEquals(7.0, july[1], 0.0)
        assertTrue(july[2] in 15.0..16.0)
        assertEquals(9.45, july[3], 0.05)
    }

    @Test
    fun sunMoonPositionsAndPhases() {
        // Meeus, example 25.b (1992 October 13.0 TD): 13h13m30.749s, -7°47'01.74"
        val sun = SunMoonPosition.Sun().sunGeocentricEquatorialPosition(2448908.5)
        assertEquals(198.378118, sun[0], 0.0003)
        assertEquals(-7.783817, sun[1], 0.0003)
        // Meeus, example 47.a (1992 April 12.0 TD)
        val moon = SunMoonPosition.Moon()
        assertEquals(134.688470, moon.moonGeocentricEquatorialPosition(2448724.5)[0], 0.0003)
        assertEquals(13.768368, moon.moonGeocentricEquatorialPosition(2448724.5)[1], 0.0003)
        assertEquals(368409.7, moon.moonGeocentricEclipticalPosition(2448724.5)[2], 0.1)
        val phases = SunMoonPosition.MoonPhases()
        // New moon of Syawal 1445: the total solar eclipse of 8 April 2024, 18:21 UT
        assertEquals(2460409.2646, phases.moonPhasesFromHijri(10.0, 1445.0, 1), 3.0 / 1440)
        // Full moon of Ramadan 1446: the total lunar eclipse of 14 March 2025, 06:55 UT
        assertEquals(2460748.7882, phases.moonPhasesFromHijri(9.0, 1446.0, 3), 3.0 / 1440)
    }

    @Test
    fun consolePrograms() {
        fun run(facade: String): String {
            val out = ByteArrayOutputStream()
            val saved = System.out
            System.setOut(PrintStream(out, true, "UTF-8"))
            try {
                Class.forName("org.fenvania.muhammadiyah.astro.smp.$facade").getMethod("main").invoke(null)
            } finally {
                System.setOut(saved)
            }
            return out.toString("UTF-8")
        }
        val kiblat = run("FenvaniaKiblat_2Kt")
        // Rashdul qibla in WIB, both algorithms: 09:18 and 09:27 UT
        assertEquals(2, Regex("28 Mei 2026 M, 16:1[78]").findAll(kiblat).count())
        assertEquals(2, Regex("15 Juli 2026 M, 16:2[67]").findAll(kiblat).count())
        assertFalse(kiblat.contains("NaN"))
        val mawaqit = run("FenvaniaMawaqitSalat_2Kt")
        // one row a day from 2026 to 2029, in the table and in the comparison
        assertEquals(2 * 1461, mawaqit.lines().count { Regex("""[ \d]\d {2}\d\d:\d\d.*""").matches(it) })
        assertFalse(mawaqit.contains("NaN"))
    }
}
