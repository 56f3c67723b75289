package org.fenvania.muhammadiyah.astro.smp

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.tan

class FenvaniaKiblat {
    val jd = JulianDay()
    val mf = MathematicalFunction()
    val hs = FenvaniaMawaqitSalat()
    private val sp = SunMoonPosition.Sun()
    private val et = SunMoonPosition.EquationOfTime()

    /**
     * Qibla direction (Azimuth of Ka'bah, Mecca).
     *
     * @param ggLonP  longitude of place (in degrees)
     * @param ggLatP  latitude of place (in degrees)
     * @param ggLonK  longitude of Ka'bah (in degrees), defaults to the Ka'bah in Mecca
     * @param ggLatK  latitude of Ka'bah (in degrees), defaults to the Ka'bah in Mecca
     * @return (in degrees)
     */
    fun azimutKiblat(ggLonP: Double, ggLatP: Double, ggLonK: Double = 39.82618611111111, ggLatK: Double = 21.422505555555556): Double {
        // atan2 keeps the quadrant of the east-west and north-south terms, so the bearing runs
        // clockwise from north over the whole circle.
        val az = mf.toDeg(
                atan2(
                        sin(mf.toRad(ggLonK - ggLonP)),
                        cos(mf.toRad(ggLatP)) * tan(mf.toRad(ggLatK)) - sin(mf.toRad(ggLatP)) * cos(
                                mf.toRad(ggLonK - ggLonP)
                        )
                )
        ) % 360
        // Kotlin % keeps the sign of the dividend, and 360.0.sign is 1.0, so only a negative
        // bearing is shifted up. For example, -60 becomes 300. The result lies in [0, 360).
        return if ( az != 0.0 && az.sign != 360.0.sign){
            az + 360.0
        }else{
            az
        }
    }
    /**
     * Qibla shadow (Ka'bah, Mecca) of a given place on a given day.
     *
     * @param jD      Julian day
     * @param ggLonP  longitude of place (in degrees)
     * @param ggLatP  latitude of place (in degrees)
     * @param tZoneP  time zone
     * @param ggLonK  longitude of Ka'bah (in degrees)
     * @param ggLatK  latitude of Ka'bah (in degrees)
     * @param imkBKh  indicator for setting of Qibla Shadow: 1 (default) or 2
     * @param astroAlgo    indicator for astronomical algorithm : 1 (default, SunMoonPosition), otherwise FenvaniaMawaqitSalat
     * @return local time (in hours and decimal places)
     */
    fun bayangKiblatHarian(
            jD: Double,
            ggLonP: Double,
            ggLatP: Double,
            tZoneP: Double,
            ggLonK: Double = 39.82618611111111,
            ggLatK: Double = 21.422505555555556,
            imkBKh: Int = 1,
            astroAlgo: Int = 1
    ): Double {
        // calculate azimut of Ka'bah, Mecca
        val ak = azimutKiblat(ggLonP, ggLatP, ggLonK, ggLatK)
        // first trial and error ...
        var delProc = 12.0
        // Three passes. Each pass takes declination and equation of time at the time found by the
        // pass before, starting from jD plus 12 hours.
        for (i in 0..2) {
            // calculate new julian day
            var deljd: Double = jD + delProc / 24.0

            // get sun declination and equation of time
            var dk: Double
            var e: Double
            if(astroAlgo == 1){
                dk = sp.sunGeocentricEquatorialPosition(deljd)[1]
                // The same equation-of-time value is added to an angle in degrees in
                // sunLocalHourAngle, so dividing by 15 turns it into hours.
                e = et.equationOfTime(deljd) / 15.0
            }else{
                dk = hs.sunDeclination(deljd)
                e = hs.equationOfTime(deljd) / 15.0
            }

            // When the latitude or sin·tan is zero, 1/0.0 gives Infinity and atan returns 90
            // degrees instead of failing.
            val H1 = mf.toDeg(atan(1 / (sin(mf.toRad(ggLatP)) * tan(mf.toRad(ak)))))

            // acos of a value outside [-1, 1] gives NaN. The NaN then carries through the later
            // passes and becomes the returned hour.
            val H2 = mf.toDeg(
                    acos(
                            tan(mf.toRad(dk)) / tan(mf.toRad(ggLatP)) * cos(mf.toRad(H1))
                    )
            )


            // Setting 1 uses H1 - H2 and setting 2 uses H1 + H2. Any other value falls back to
            // setting 1.
            delProc = when (imkBKh){
                // This gives local apparent noon in zone time, shifted by the hour angle. For
                // example, with tZoneP 7, ggLonP 105, e 0.25 h and H1 = H2, the result is 12 + 0 -
                // 0.25 = 11.75.
                1 -> 12.0 + (tZoneP - ggLonP / 15) - e - (H1 - H2) / 15.0
                2 -> 12.0 + (tZoneP - ggLonP / 15) - e - (H1 + H2) / 15.0
                else -> 12.0 + (tZoneP - ggLonP / 15) - e - (H1 - H2) / 15.0
            }
        }
        // Wraps negative hours into [0, 24). For example, -1.5 becomes 22.5.
        val r = delProc % 24
        return if ( r != 0.0 && r.sign != 24.0.sign){
            r + 24.0
        }else{
            r
        }
    }

    /** Returns the Julian days of the two days in a year when the sun's declination
     * comes closest to the latitude of the Ka'bah, Mecca.
     *
     * @param kmThn   year
     * @param tZoneP  time zone
     * @param ggLonK  longitude of Ka'bah (in degrees)
     * @param ggLatK  latitude of Ka'bah (in degrees)
     * @param astroAlgo    indicator for astronomical algorithm : 1 (default, SunMoonPosition), otherwise FenvaniaMawaqitSalat
     * @return Julian days of the first and second day (0.0 if not found)
     */

    fun bayangKiblatTahunan(kmThn: Double, tZoneP: Double, ggLonK: Double = 39.82618611111111, ggLatK: Double = 21.422505555555556, astroAlgo : Int = 1): Array<Double> {
        // 0.0 stays as the marker for a day that is not found.
        var jdImtak = 0.0
        var jdImtakNext = 0.0
        var nextStart = 0.0
        var i = 1.0
        // These hours are never reset. Each new window, and the second search, starts from the
        // hours refined for the previous window.
        var depApproxHour = 12.0
        var nextApproxHour = 12.0
        var secApproxHour = 12.0
        var thirdApproxHour = 12.0
        var lastApproxHour = 12.0

        // search the first day on which the declination passes closest to the Ka'bah latitude
        while (i < 367) {
            // refine the approximate noon hours of five consecutive days
            var j = 0
            // Five refinement passes. Each one reads the equation of time at the noon hour
            // estimated by the pass before.
            while (j < 5) {
                val depJD = jd.kmJD(kmThn, 1.0, i, depApproxHour, tZoneP)
                val nextJD = jd.kmJD(kmThn, 1.0, i + 1, nextApproxHour, tZoneP)
                val secJD = jd.kmJD(kmThn, 1.0, i + 2, secApproxHour, tZoneP)
                val thirdJD = jd.kmJD(kmThn, 1.0, i + 3, thirdApproxHour, tZoneP)
                val lastJD = jd.kmJD(kmThn, 1.0, i + 4, lastApproxHour, tZoneP)

                val depET  : Double//EOT at depature day
                val nextET : Double
                val secET  : Double
                val thirdET: Double
                val lastET : Double
                if(astroAlgo == 1){
                    depET   = et.equationOfTime(depJD) / 15.0
                    nextET  = et.equationOfTime(nextJD) / 15.0
                    secET   = et.equationOfTime(secJD) / 15.0
                    thirdET = et.equationOfTime(thirdJD) / 15.0
                    lastET  = et.equationOfTime(lastJD)
                }else{
                    depET   = hs.equationOfTime(depJD) / 15.0
                    nextET  = hs.equationOfTime(nextJD) / 15.0
                    secET   = hs.equationOfTime(secJD) / 15.0
                    thirdET = hs.equationOfTime(thirdJD) / 15.0
                    lastET  = hs.equationOfTime(lastJD)
                }
                // Local apparent noon at the Ka'bah in zone time. For example, with tZoneP 3: 12 +
                // (3 - 39.826/15) = 12 + 0.345 = 12.345, minus the equation of time.
                nextApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - nextET
                secApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - secET
                thirdApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - thirdET
                lastApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - lastET / 15.0
                depApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - depET
                j++
            }
            // dates associated with the above set hour : begin with departure, next day, second day, third day, and last day
            val approxDepJD = jd.kmJD(kmThn, 1.0, i, depApproxHour, tZoneP)
            val approxNextJD = jd.kmJD(kmThn, 1.0, i + 1, nextApproxHour, tZoneP)
            val approxSecJD = jd.kmJD(kmThn, 1.0, i + 2, secApproxHour, tZoneP)
            val approxThirdJD = jd.kmJD(kmThn, 1.0, i + 3, thirdApproxHour, tZoneP)
            val approxLastJD = jd.kmJD(kmThn, 1.0, i + 4, lastApproxHour, tZoneP)

            // get sun's declination from each date
            var depDK: Double
            var nextDK: Double
            var secDK: Double
            var thirdDK: Double
            var lastDK: Double

            if(astroAlgo == 1){
                depDK  = sp.sunGeocentricEquatorialPosition(approxDepJD)[1]
                nextDK = sp.sunGeocentricEquatorialPosition(approxNextJD)[1]
                secDK  = sp.sunGeocentricEquatorialPosition(approxSecJD)[1]
                thirdDK= sp.sunGeocentricEquatorialPosition(approxThirdJD)[1]
                lastDK = sp.sunGeocentricEquatorialPosition(approxLastJD)[1]
            }else{
                depDK  = hs.sunDeclination(approxDepJD)
                nextDK = hs.sunDeclination(approxNextJD)
                secDK  = hs.sunDeclination(approxSecJD)
                thirdDK= hs.sunDeclination(approxThirdJD)
                lastDK = hs.sunDeclination(approxLastJD)
            }

            // Distance in degrees between the sun's declination and the Ka'bah latitude.
            var depSelKddk   = abs(ggLatK - depDK)
            var nextSelKddk  = abs(ggLatK - nextDK)
            var secSelkddk   = abs(ggLatK - secDK)
            var thirdSelKddk = abs(ggLatK - thirdDK)
            var lastSelKddk  = abs(ggLatK - lastDK)

            // ideal condition for selection
            if (depSelKddk > nextSelKddk && nextSelKddk > secSelkddk && secSelkddk < thirdSelKddk && thirdSelKddk < lastSelKddk) {
                jdImtak = approxSecJD
                // The next window puts the found day in second place. Since that day is below the
                // day after it, the test fails there, so the second search cannot return the same
                // day.
                nextStart = i + 1
                break
            }
            i++
        }
        // search the second day, starting after the first one
        i = nextStart
        while (i < 367) {
            var j = 0
            while(j<5){
                val depJD = jd.kmJD(kmThn, 1.0, i, depApproxHour, tZoneP)
                val nextJD = jd.kmJD(kmThn, 1.0, i + 1, nextApproxHour, tZoneP)
                val secJD = jd.kmJD(kmThn, 1.0, i + 2, secApproxHour, tZoneP)
                val thirdJD = jd.kmJD(kmThn, 1.0, i + 3, thirdApproxHour, tZoneP)
                val lastJD = jd.kmJD(kmThn, 1.0, i + 4, lastApproxHour, tZoneP)

                val depET  : Double//EOT at depature day
                val nextET : Double
                val secET  : Double
                val thirdET: Double
                val lastET : Double
                if(astroAlgo == 1){
                    depET   = et.equationOfTime(depJD) / 15.0
                    nextET  = et.equationOfTime(nextJD) / 15.0
                    secET   = et.equationOfTime(secJD) / 15.0
                    thirdET = et.equationOfTime(thirdJD) / 15.0
                    lastET  = et.equationOfTime(lastJD)
                }else{
                    depET   = hs.equationOfTime(depJD) / 15.0
                    nextET  = hs.equationOfTime(nextJD) / 15.0
                    secET   = hs.equationOfTime(secJD) / 15.0
                    thirdET = hs.equationOfTime(thirdJD) / 15.0
                    lastET  = hs.equationOfTime(lastJD)
                }
                nextApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - nextET
                secApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - secET
                thirdApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - thirdET
                lastApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - lastET / 15.0
                depApproxHour = 12.0 + (tZoneP - ggLonK / 15.0) - depET
                j++
            }

            val approxDepJD = jd.kmJD(kmThn, 1.0, i, depApproxHour, tZoneP)
            val approxNextJD = jd.kmJD(kmThn, 1.0, i + 1, nextApproxHour, tZoneP)
            val approxSecJD = jd.kmJD(kmThn, 1.0, i + 2, secApproxHour, tZoneP)
            val approxThirdJD = jd.kmJD(kmThn, 1.0, i + 3, thirdApproxHour, tZoneP)
            val approxLastJD = jd.kmJD(kmThn, 1.0, i + 4, lastApproxHour, tZoneP)

            // get sun's declination from each date
            val depDK  : Double
            val nextDK : Double
            val secDK  : Double
            val thirdDK: Double
            val lastDK : Double

            if(astroAlgo == 1){
                depDK  = sp.sunGeocentricEquatorialPosition(approxDepJD)[1]
                nextDK = sp.sunGeocentricEquatorialPosition(approxNextJD)[1]
                secDK  = sp.sunGeocentricEquatorialPosition(approxSecJD)[1]
                thirdDK= sp.sunGeocentricEquatorialPosition(approxThirdJD)[1]
                lastDK = sp.sunGeocentricEquatorialPosition(approxLastJD)[1]
            }else{
                depDK  = hs.sunDeclination(approxDepJD)
                nextDK = hs.sunDeclination(approxNextJD)
                secDK  = hs.sunDeclination(approxSecJD)
                thirdDK= hs.sunDeclination(approxThirdJD)
                lastDK = hs.sunDeclination(approxLastJD)
            }
            val depSelKddk   = abs(ggLatK - depDK)
            val nextSelKddk  = abs(ggLatK - nextDK)
            val secSelkddk   = abs(ggLatK - secDK)
            val thirdSelKddk = abs(ggLatK - thirdDK)
            val lastSelKddk  = abs(ggLatK - lastDK)

            // ideal condition for selection
            if (depSelKddk > nextSelKddk && nextSelKddk > secSelkddk && secSelkddk < thirdSelKddk && thirdSelKddk < lastSelKddk) {
                jdImtakNext = approxSecJD
                break
            }
            i++
        }

        // Either entry is 0.0 when its search ran out without a match.
        return arrayOf(jdImtak, jdImtakNext)
    }

    /**
     * The sun's local hour angle of a given place at a given time
     *
     * @param jD   Julian Day
     * @param ggLonP longitude of place (in degrees)
     *
     * @param tZoneP  time zone
     * @param astroAlgo    indicator for astronomical algorithm : 1 (default, SunMoonPosition), otherwise FenvaniaMawaqitSalat
     * @return degrees
     */
    fun sunLocalHourAngle(jD: Double, ggLonP: Double, tZoneP: Double, astroAlgo: Int = 1): Double {
        val e = if( astroAlgo == 1) et.equationOfTime(jD) else hs.equationOfTime(jD)
        // A Julian day begins at noon, so adding 0.5 gives the fraction of the civil day, and
        // tZoneP/24 moves it to zone time. For example, 2451545.0 with tZoneP 7 gives 0.79167,
        // which is 19:00.
        val zwLokal =(0.5 + jD + tZoneP / 24.0) % 1.0

        val zwLokal1 = if( zwLokal != 0.0 && zwLokal.sign != 1.0.sign){
            zwLokal + 1.0
        }else{
            zwLokal
        }
        // Subtracting tZoneP gives hours in UT. Multiplying by 15 gives degrees, and adding the
        // equation of time and the longitude gives the angle counted from local midnight.
        var h = (24 * zwLokal1 - tZoneP) * 15 + e + ggLonP

        // sun local hour angle
        h = ( h % 360 )
        h = h.let {
            if( it != 0.0 && it.sign != 360.0.sign){
                it + 360.0
            }else{
                it
            }
        }
        // Moves the zero from local midnight to local noon. An angle of 180 at apparent noon
        // becomes 0.
        h -= 180

        h %= 360
        // The result is in [0, 360). One hour before noon comes out as 345, not -15.
        return if( h != 0.0 && h.sign != 360.0.sign){
            h + 360.0
        }else{
            h
        }
    }
    /**
     * The sun's azimuth (in degrees) seen from place i with given geographic longitude and latitude
     *
     * @param jD  Julian Day
     * @param ggLonP  longitude of place (in degrees)
     * @param ggLatP  latitude of place (in degrees)
     *
     * @param tZoneP  time zone
     * @param astroAlgo    indicator for astronomical algorithm : 1 (default, SunMoonPosition), otherwise FenvaniaMawaqitSalat
     * @return degrees
     */

    fun sunAzimuth(jD: Double, ggLonP: Double, ggLatP: Double, tZoneP: Double, astroAlgo: Int = 1): Double {
        var dk = if(astroAlgo == 1) sp.sunGeocentricEquatorialPosition(jD)[1] else hs.sunDeclination(jD)
        val h = sunLocalHourAngle(jD, ggLonP, tZoneP, astroAlgo)

        // The azimuth is measured clockwise from north. The minus on sin(h) puts the morning sun,
        // at h above 180, in the east.
        val az = mf.toDeg(
                atan2(
                        -sin(mf.toRad(h)),
                        cos(mf.toRad(ggLatP)) * tan(mf.toRad(dk)) - sin(mf.toRad(ggLatP)) * cos(mf.toRad(h))
                )
        )
        val r = (az % 360.0)
        return if( r != 0.0 && r.sign !=360.0.sign){
            r + 360.0
        } else{
            r
        }
    }

    /**
     * Sun altitude (in degrees) seen from place i with given geographic longitude and latitude
     *
     * @param jD  Julian Day
     * @param ggLonP  longitude of place (in degrees)
     * @param ggLatP  latitude of place (in degrees)
     * @param tZoneP  time zone
     * @param astroAlgo    indicator for astronomical algorithm : 1 (default, SunMoonPosition), otherwise FenvaniaMawaqitSalat
     * @return degrees
     */

    fun sunAltitude(jD: Double, ggLonP: Double, ggLatP: Double, tZoneP: Double, astroAlgo: Int = 1): Double {
        val dk : Double
        if(astroAlgo == 1){
            dk = sp.sunGeocentricEquatorialPosition(jD)[1]
        }else{
            dk = hs.sunDeclination(jD)
        }
        val h = sunLocalHourAngle(jD, ggLonP, tZoneP, astroAlgo)

        // The altitude comes from the spherical cosine rule using latitude, declination and hour
        // angle. The result lies in [-90, 90].
        val ah = mf.toDeg(
                asin(
                        sin(mf.toRad(ggLatP)) * sin(mf.toRad(dk)) + cos(mf.toRad(ggLatP)) * cos(
                                mf.toRad(dk)
                        ) * cos(mf.toRad(h))
                )
        )
        return ah
    }
}
