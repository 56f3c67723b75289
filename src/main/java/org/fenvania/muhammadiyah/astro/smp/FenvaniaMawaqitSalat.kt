/*
 * Computes daily salat times as decimal hours in the given time zone from a Julian day, a
 * geographic position and sun altitude limits. Each pt* method starts from a fixed guess hour and
 * turns it into a Julian instant. It then repeats three times: it reads the equation of time and,
 * except in ptZhuhur, an hour angle from sunHourAngle, and rebuilds the hour from local transit
 * plus or minus that angle. The astroAlgo flag picks, on each call, either the SunMoonPosition
 * models held in the fields or this class's own low-precision solar chain, which runs from
 * daysSince2000 through mean longitude and anomaly to declination and right ascension.
 */
package org.fenvania.muhammadiyah.astro.smp

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

class FenvaniaMawaqitSalat {
    /**
     * Supplies the toRad/toDeg calls that wrap every trigonometric step on both paths.
     */
    private val mathematicalFunction = MathematicalFunction()
    /**
     * Used only when astroAlgo == 1. Element 1 of sunGeocentricEquatorialPosition is taken as
     * declination, and sunGeocentricSemiDiameter is used as the semi-diameter.
     */
    private val sunPosition = SunMoonPosition.Sun()
    /**
     * Used only when astroAlgo == 1. Its result is divided by 15 like the degree value of
     * equationOfTime here.
     */
    private val equationOfTimeModel = SunMoonPosition.EquationOfTime()

    // astroAlgo == 1 uses SunMoonPosition; any other value uses the simplified formulas of this class
    // Days since/from J2000 (1.5 Jan 2000 - 2451545.0)
    fun daysSince2000(julianDay: Double): Double {
        return julianDay - 2451545.0
    }

    // Sun Mean Longitude (degrees)
    fun sunMeanLongitude(julianDay: Double): Double {
        val meanLongitude = 280.460 + 0.9856474 * daysSince2000(julianDay)
        // Double.mod takes the sign of the divisor, so dates before J2000 still give 0..360. At JD
        // 2451545.0 the result is 280.46.
        return meanLongitude.mod(360.0)
    }

    // Sun Mean Anomaly (degrees)
    fun sunMeanAnomaly(julianDay: Double): Double {
        val meanAnomaly = 357.528 + 0.9856003 * daysSince2000(julianDay)
        return meanAnomaly.mod(360.0)
    }

    // The Ecliptic Longitude of Sun (degrees)
    fun sunEclipticLongitude(julianDay: Double): Double {
        val meanLongitude = sunMeanLongitude(julianDay)
        val meanAnomaly = sunMeanAnomaly(julianDay)
        // Adds the equation of centre to mean longitude. The 1.915° and 0.020° terms peak when the
        // anomaly is 90° and 45° respectively.
        val eclipticLongitude = meanLongitude + 1.915 * sin(mathematicalFunction.toRad(meanAnomaly)) + 0.020 * sin(mathematicalFunction.toRad(2 * meanAnomaly))
        return eclipticLongitude.mod(360.0)
    }

    // The Ecliptic Obliquity Of Sun (degrees)
    fun eclipticObliquity(julianDay: Double): Double {
        return 23.440 - 0.00000040 * daysSince2000(julianDay)
    }

    // The Right Ascension Of Sun (degrees)
    fun sunRightAscension(julianDay: Double): Double {
        val meanObliquity = eclipticObliquity(julianDay)
        val eclipticLongitude = sunEclipticLongitude(julianDay)
        // Using atan2 instead of atan keeps the right ascension in the same quadrant as the
        // ecliptic longitude. Its -180..180 result is shifted into 0..360 below.
        val rightAscension = atan2(cos(mathematicalFunction.toRad(meanObliquity)) * sin(mathematicalFunction.toRad(eclipticLongitude)), cos(mathematicalFunction.toRad(eclipticLongitude)))
        val rightAscensionDegree = mathematicalFunction.toDeg(rightAscension)
        return rightAscensionDegree.mod(360.0)
    }

    // The Declination Of Sun (degrees)
    fun sunDeclination(julianDay: Double): Double {
        val meanObliquity = eclipticObliquity(julianDay)
        val eclipticLongitude = sunEclipticLongitude(julianDay)
        val declination = asin(sin(mathematicalFunction.toRad(meanObliquity)) * sin(mathematicalFunction.toRad(eclipticLongitude)))
        val declinationDegree = mathematicalFunction.toDeg(declination)
        return declinationDegree.mod(360.0)
    }

    // The Equation Of Time (degrees)
    fun equationOfTime(julianDay: Double): Double {
        // Both terms are in 0..360, so a raw difference can jump by a full turn near 0°. Any
        // result of 5° or more in size is shifted back by 360. For example, 359 - 1 = 358 becomes
        // -2.
        var eot = sunMeanLongitude(julianDay) - sunRightAscension(julianDay)
        if (abs(eot) >= 5.0) {
            eot = when {
                eot >= 0.0 -> eot - 360.0
                else -> eot + 360.0
            }
        }

        return eot
    }

    // Radius Vector of Sun
    fun sunRadiusVector(julianDay: Double): Double {
        val meanAnomaly = sunMeanAnomaly(julianDay)
        // At anomaly 0 this gives 1.00014 - 0.01671 - 0.00014 = 0.98329, the nearest distance.
        // sunSemiDiameter then gives 0.2666 / 0.98329 ≈ 0.2711°.
        return 1.00014 - 0.01671 * cos(mathematicalFunction.toRad(meanAnomaly)) - 0.00014 * cos(mathematicalFunction.toRad(2 * meanAnomaly))
    }

    // Sun Semi Diameter
    fun sunSemiDiameter(julianDay: Double): Double {
        return 0.2666 / sunRadiusVector(julianDay)
    }

    // Sun Hour Angle to Meet Sun Zenith (degrees)
    fun sunHourAngle(julianDay: Double, geographicLatitude: Double, sunZenith: Double, astroAlgo: Int = 1): Double {
        val declination: Double = when {
            astroAlgo == 1 -> sunPosition.sunGeocentricEquatorialPosition(julianDay)[1]
            else -> sunDeclination(julianDay)
        }
        // Solves cos H = (cos z - sin φ sin δ) / (cos φ cos δ) for the hour angle H from transit
        // to zenith z.
        var cosOfHourAngle = (cos(mathematicalFunction.toRad(sunZenith)) - sin(mathematicalFunction.toRad(geographicLatitude)) * sin(mathematicalFunction.toRad(declination))) / (cos(mathematicalFunction.toRad(geographicLatitude)) * cos(mathematicalFunction.toRad(declination)))
        // Outside [-1, 1] the sun never reaches that zenith on this day. The angle is then held at
        // 0° (transit) or 180° (lower transit) instead of letting acos return NaN.
        cosOfHourAngle = when {
            cosOfHourAngle > 1 -> 0.0
            cosOfHourAngle < -1 -> 180.0
            else -> mathematicalFunction.toDeg(acos(cosOfHourAngle))
        }
        return cosOfHourAngle
    }

    // Time for Zhuhur (p.t)
    fun ptZhuhur(julianDay: Double, geographicLongitude: Double, timeZone: Double, astroAlgo: Int = 1): Double {
        // Each pass re-evaluates the sun at the previous estimate, so the equation of time and
        // semi-diameter belong to the hour being returned.
        var x = 12.0
        repeat(3) {
            val semiDiameter: Double
            val equationOfTime: Double
            val time = julianDay + (x / 24)
            when {
                astroAlgo == 1 -> {
                    semiDiameter = sunPosition.sunGeocentricSemiDiameter(time) / 15
                    equationOfTime = equationOfTimeModel.equationOfTime(time)
                }

                else -> {
                    semiDiameter = sunSemiDiameter(time) / 15
                    equationOfTime = equationOfTime(time)
                }
            }
            // Transit is 12 h, corrected from the zone meridian to the site longitude and by the
            // equation of time, with degrees turned into hours by dividing by 15. At longitude 105
            // in zone 7, with an equation of time of 3°, the result is 12 + 0 - 0.2 plus the
            // semi-diameter term.
            x = 12 + (timeZone - (geographicLongitude / 15)) - (equationOfTime / 15) + semiDiameter
        }
        return x
    }

    // Time For Shubuh (p.t) (hours)
    fun ptShubuh(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, timeZone: Double, sunAltitude: Double, astroAlgo: Int = 1): Double {
        var x = 4.0
        repeat(3) {
            val time = julianDay + (x / 24)
            // sunAltitude is an altitude, so it is turned into a zenith distance. A value of -20
            // gives a zenith of 110°.
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - sunAltitude, astroAlgo)
            // Dawn lies before transit, so the hour angle is subtracted.
            x = 12 + (timeZone - (geographicLongitude / 15)) - (if (astroAlgo == 1) equationOfTimeModel.equationOfTime(time) else equationOfTime(time)) / 15 - (hourAngle / 15)
        }
        return x
    }

    // Time for Isya (p.t) (hours)
    fun ptIsya(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, timeZone: Double, sunAltitude: Double, astroAlgo: Int = 1): Double {
        var x = 19.0
        repeat(3) {
            val time = julianDay + (x / 24)
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - sunAltitude, astroAlgo)
            // Nightfall lies after transit, so the hour angle is added.
            x = (12 + (timeZone - (geographicLongitude / 15)) - ((if (astroAlgo == 1) equationOfTimeModel.equationOfTime(time) else equationOfTime(time)) / 15)) + (hourAngle / 15)
        }
        return x
    }

    // Altitude of sun at Sunrise and sunset (degrees)
    fun sunAltitudeAtRiseAndSet(julianDay: Double, geographicElevation: Double = 0.0, pressureOfAtmosphere: Double = 1010.0, temperatureOfAir: Double = 10.0, astroAlgo: Int = 1): Double {
        val semiDiameter = when {
            astroAlgo == 1 -> sunPosition.sunGeocentricSemiDiameter(julianDay)
            else -> sunSemiDiameter(julianDay)
        }
        // Gives refraction in arcminutes. At the defaults, (0.28 × 1010 / 283) × 34.16 ≈ 34.14′,
        // or about 0.569°.
        val refraction = ((0.28 * pressureOfAtmosphere) / (temperatureOfAir + 273)) * 34.16
        // Lowers the horizon by semi-diameter, refraction and the elevation dip of 2.12·√elevation
        // arcminutes. At sea level with the defaults and the local formulas: -0.2666 - 0.569 +
        // 0.0024 ≈ -0.833°.
        return 0.0 - semiDiameter - (refraction / 60) - (2.12 * sqrt(geographicElevation) / 60) + 0.002442777777777778
    }

    // p.t for sunrise (syuruq)
    fun ptSyuruq(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, geographicElevation: Double, timeZone: Double, pressureOfAtmosphere: Double = 1010.0, temperatureOfAir: Double = 10.0, astroAlgo: Int = 1): Double {
        var x = 5.0
        repeat(3) {
            val time = julianDay + (x / 24)
            // The apparent horizon altitude is recomputed at each estimate because the
            // semi-diameter depends on the sun's distance at that instant.
            val alt0ap = sunAltitudeAtRiseAndSet(time, geographicElevation, pressureOfAtmosphere, temperatureOfAir, astroAlgo)
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - alt0ap, astroAlgo)
            x = 12 + (timeZone - (geographicLongitude / 15)) - ((if (astroAlgo == 1) equationOfTimeModel.equationOfTime(time) else equationOfTime(time)) / 15) - (hourAngle / 15)
        }
        return x
    }

    // p.t for sunset (ghurub)
    fun ptGhurub(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, geographicElevation: Double, timeZone: Double, pressureOfAtmosphere: Double = 1010.0, temperatureOfAir: Double = 10.0, astroAlgo: Int = 1): Double {
        var x = 17.0
        repeat(3) {
            val time = julianDay + (x / 24)
            val alt0ap = sunAltitudeAtRiseAndSet(time, geographicElevation, pressureOfAtmosphere, temperatureOfAir, astroAlgo)
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - alt0ap, astroAlgo)
            x = 12 + (timeZone - (geographicLongitude / 15)) - (if (astroAlgo == 1) equationOfTimeModel.equationOfTime(time) else equationOfTime(time)) / 15 + (hourAngle / 15)
        }
        return x
    }

    // Altitude of sun at Ashar (degrees)
    fun sunAltitudeAtAsr(julianDay: Double, geographicLatitude: Double, asharMadzhab: Double = 1.0, pressureOfAtmosphere: Double = 1010.0, temperatureOfAir: Double = 10.0, useRefraction: Boolean = false, astroAlgo: Int = 1): Double {
        val declination = when {
            astroAlgo == 1 -> sunPosition.sunGeocentricEquatorialPosition(julianDay)[1]
            else -> sunDeclination(julianDay)
        }
        // This is the identity cos(φ - δ), so term6 is the noon altitude, 90 - |φ - δ|.
        val term5 = sin(mathematicalFunction.toRad(geographicLatitude)) * sin(mathematicalFunction.toRad(declination)) + cos(mathematicalFunction.toRad(geographicLatitude)) * cos(mathematicalFunction.toRad(declination))
        val term6 = mathematicalFunction.toDeg(asin(term5))
        // Adds the madzhab length to the noon shadow ratio cot(term6). With φ = δ the noon
        // altitude is 90°, so the cotangent is about 0 and term7 is about 1. The Asr altitude is
        // then 45° for madzhab 1 and atan(1/2) ≈ 26.57° for madzhab 2.
        val term7 = asharMadzhab + 1 / tan(mathematicalFunction.toRad(abs(term6)))
        val sunAltitudeAtAsr = mathematicalFunction.toDeg(atan(1 / term7))

        val refraction = if (useRefraction) {
            // Refraction is optional and defaults to off. It is the cotangent of the altitude
            // shifted by 7.31/(h + 4.4), scaled by pressure over temperature, in arcminutes. It is
            // divided by 60 before it is subtracted.
            val before = 7.31 / (sunAltitudeAtAsr + (4.4)) + sunAltitudeAtAsr
            (1 / tan(mathematicalFunction.toRad(before))) * ((0.28 * pressureOfAtmosphere) / (temperatureOfAir + 273))
        } else 0.0
        return sunAltitudeAtAsr - refraction / 60
    }

    // Time for Ashar (hours)
    fun ptAshar(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, timeZone: Double, asharMadzhab: Double = 1.0, pressureOfAtmosphere: Double = 1010.0, temperatureOfAir: Double = 10.0, useRefraction: Boolean = false, astroAlgo: Int = 1): Double {
        var x = 15.0
        repeat(3) {
            val time = julianDay + x / 24
            // alt1ap is the same instant as time. It feeds both the Asr altitude and the model
            // equation of time.
            val alt1ap = time
            val alt1ap2 = sunAltitudeAtAsr(alt1ap, geographicLatitude, asharMadzhab, pressureOfAtmosphere, temperatureOfAir, useRefraction, astroAlgo)
            // The Asr altitude is recomputed on each pass because the declination, and so the noon
            // altitude it rests on, changes with the estimate.
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - alt1ap2, astroAlgo)
            x = 12 + (timeZone - (geographicLongitude / 15)) - ((if (astroAlgo == 1) equationOfTimeModel.equationOfTime(alt1ap) else equationOfTime(time)) / 15) + hourAngle / 15
        }
        return x
    }

    // Time for Dhuha (hours)
    fun ptDhuha(julianDay: Double, geographicLongitude: Double, geographicLatitude: Double, timeZone: Double, sunAltitude: Double, astroAlgo: Int = 1): Double {
        var x = 6.0
        repeat(3) {
            val time = julianDay + x / 24
            val hourAngle = sunHourAngle(time, geographicLatitude, 90 - sunAltitude, astroAlgo)
            // sunAltitude is taken as a positive morning altitude. The hour angle is subtracted
            // because Dhuha lies before transit, starting from a 6 h guess.
            x = 12 + (timeZone - (geographicLongitude / 15)) - ((if (astroAlgo == 1) equationOfTimeModel.equationOfTime(time) else equationOfTime(time)) / 15) - (hourAngle / 15)
        }
        return x
    }

}
