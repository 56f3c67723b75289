/*
 * Computes geocentric positions of the Sun and Moon from a Julian day, along with the sidereal
 * time, nutation and obliquity those positions need, plus mean lunar-phase dates, the equation of
 * time and refraction. Truncated periodic series give ecliptic longitude, latitude and distance.
 * Nutation and obliquity turn these into apparent equatorial coordinates. Greenwich sidereal time
 * plus the observer's longitude gives the hour angle, and spherical trigonometry then gives
 * azimuth and altitude. Angles pass between methods in decimal degrees and become radians only
 * inside trigonometric calls. No nested class keeps state; each method rebuilds its inputs by
 * calling the others anew.
 */
package org.fenvania.muhammadiyah.astro.smp

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.pow
import kotlin.math.sign
import kotlin.math.sin
import kotlin.math.tan

/**
 * One top-level instance that every nested class uses for degree/radian conversion.
 * MathematicalFunction has no fields, so sharing this instance carries nothing from one call to
 * the next.
 */
val mf = MathematicalFunction()

/**
 * Acts only as a namespace. Its nested classes are not inner, so they are created directly, as in
 * SunMoonPosition.Sun(), without an outer instance; the methods here also create fresh instances
 * of one another whenever they need them.
 */
class SunMoonPosition {
    //Fungsi orbital aktual seperti Matahari dan Bulan
    class Sun() {
        /**
         * Bujur bumi heliosentrik
         * Waktu mendasar rata-rata [TD]
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return Bujur bumi heliosentrik [Derajat desimal]
         */
        fun earthHeliocentricLongitude(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            // t counts Julian millennia of 365250 days from JD 2451545, after deltaT seconds are
            // turned into a fraction of a day. For example, jD = 2451545 + 3652.5 with deltaT = 0
            // gives t = 0.01. The latitude and radius series apply the same shift and scale, so
            // all three describe the same instant only while these expressions agree.
            val t = (jD + deltaT/86400.0 - 2451545)/365250.0
            var L0 = 0.0
            // Each term is A·cos(B + C·t). The leading term has zero phase and zero rate, so it
            // stays the constant A. All the sums in this method are in units of 1e-8 radian until
            // the final combination divides that scale out.
            L0 +=   175347046*cos(0.0 + 0.0*t) +
                    3341656*cos(4.6692568 + 6283.07585*t) +
                    34894*cos(4.6261 + 12566.15170*t) +
                    3497*cos(2.744100 + 5753.38490*t) +
                    3418*cos(2.828900 + 3.523100*t) +
                    3136*cos(3.627700 + 77713.77150*t) +
                    2676*cos(4.418100 + 7860.419400*t) +
                    2343*cos(6.135200 + 3930.209700*t) +
                    1324*cos(0.742500 + 11506.76980*t) +
                    1273*cos(2.037100 + 529.69100*t) +
                    1199*cos(1.109600 + 1577.34350*t) +
                    990*cos(5.233000 + 5884.927000*t) +
                    902*cos(2.045000 + 26.298000*t) +
                    857*cos(3.508000 + 398.14900*t) +
                    780*cos(1.179000 + 5223.69400*t) +
                    753*cos(2.533000 + 5507.553000*t) +
                    505*cos(4.583000 + 18849.22800*t) +
                    492*cos(4.205000 + 775.52300*t) +
                    357*cos(2.920000 + 0.067000*t) +
                    317*cos(5.849000 + 11790.62900*t) +
                    284*cos(1.899000 + 796.29800*t) +
                    271*cos(0.315000 + 10977.07900*t) +
                    243*cos(0.345000 + 5486.77800*t) +
                    206*cos(4.806000 + 2544.31400*t) +
                    205*cos(1.869000 + 5573.143000*t) +
                    202*cos(2.458000 + 6069.77700*t) +
                    156*cos(0.833000 + 213.29900*t) +
                    132*cos(3.411000 + 2942.46300*t) +
                    126*cos(1.083000 + 20.77500*t) +
                    115*cos(0.645000 + 0.980000*t) +
                    103*cos(0.636000 + 4694.00300*t) +
                    102*cos(0.976000 + 15720.83900*t) +
                    102*cos(4.267000 + 7.114000*t) +
                    99*cos(6.210000 + 2146.170000*t) +
                    98*cos(0.680000 + 155.420000*t) +
                    86*cos(5.980000 + 161000.69000*t) +
                    85*cos(1.300000 + 6275.96000*t) +
                    85*cos(3.670000 + 71430.70000*t) +
                    80*cos(1.810000 + 17260.15000*t) +
                    79*cos(3.040000 + 12036.46000*t) +
                    75*cos(1.760000 + 5088.63000*t) +
                    74*cos(3.500000 + 3154.690000*t) +
                    74*cos(4.680000 + 801.820000*t) +
                    70*cos(0.830000 + 9437.760000*t) +
                    62*cos(3.980000 + 8827.390000*t) +
                    61*cos(1.820000 + 7084.900000*t) +
                    57*cos(2.780000 + 6286.600000*t) +
                    56*cos(4.390000 + 14143.500000*t) +
                    56*cos(3.470000 + 6279.55000*t) +
                    52*cos(0.190000 + 12139.55000*t) +
                    52*cos(1.330000 + 1748.02000*t) +
                    51*cos(0.280000 + 5856.48000*t) +
                    49*cos(0.490000 + 1194.45000*t) +
                    41*cos(5.370000 + 8429.24000*t) +
                    41*cos(2.400000 + 19651.05000*t) +
                    39*cos(6.170000 + 10447.39000*t) +
                    37*cos(6.040000 + 10213.29000*t) +
                    37*cos(2.570000 + 1059.38000*t) +
                    36*cos(1.710000 + 2352.87000*t) +
                    36*cos(1.780000 + 6812.77000*t) +
                    33*cos(0.590000 + 17789.85000*t) +
                    30*cos(0.440000 + 83996.85000*t) +
                    30*cos(2.740000 + 1349.87000*t) +
                    25*cos(3.160000 + 4690.48000*t)
            var L1 = 0.0
            // L1 is later multiplied by t. Its large leading constant supplies the steady growth
            // of the longitude per millennium, and the smaller terms add periodic wobble on top.
            L1 +=   628331966747*cos(0.0 + 0.0*t) +
                    206059*cos(2.678235 + 6283.075850*t) +
                    4303*cos(2.6351 + 12566.15170*t) +
                    425*cos(1.5900 + 3.5230*t) +
                    119*cos(5.7960 + 26.2980*t) +
                    109*cos(2.9660 + 1577.3440*t) +
                    93*cos(2.5900 + 18849.2300*t) +
                    72*cos(1.1400 + 529.6900*t) +
                    68*cos(1.8700 + 398.1500*t) +
                    67*cos(4.4100 + 5507.5500*t) +
                    59*cos(2.8900 + 5223.6900*t) +
                    56*cos(2.1700 + 155.4200*t) +
                    45*cos(0.4000 + 796.3000*t) +
                    36*cos(0.4700 + 775.5200*t) +
                    29*cos(2.6500 + 7.1100*t) +
                    21*cos(5.3400 + 0.9800*t) +
                    19*cos(1.8500 + 5486.7800*t) +
                    19*cos(4.9700 + 213.3000*t) +
                    17*cos(2.9900 + 6275.9600*t) +
                    16*cos(0.0300 + 2544.3100*t) +
                    16*cos(1.4300 + 2146.1700*t) +
                    15*cos(1.2100 + 10977.0800*t) +
                    12*cos(2.8300 + 1748.0200*t) +
                    12*cos(3.2600 + 5088.6300*t) +
                    12*cos(5.2700 + 1194.4500*t) +
                    12*cos(2.0800 + 4694.0000*t) +
                    11*cos(0.7700 + 553.5700*t) +
                    10*cos(1.3000 + 6286.6000*t) +
                    10*cos(4.2400 + 1349.8700*t) +
                    9*cos(2.7000 + 242.7300*t) +
                    9*cos(5.6400 + 951.7200*t) +
                    8*cos(5.3000 + 2352.8700*t) +
                    6*cos(2.6500 + 9437.7600*t) +
                    6*cos(4.6700 + 4690.4800*t)
            var L2 = 0.0
            // L2 and L3 have the same form and are multiplied by t² and t³ when the series are
            // combined. Their constant terms, written as cos(0.0), contribute their full
            // amplitudes.
            L2 +=   52919*cos(0.0) +
                    8720*cos(1.0721 + 6283.0758*t) +
                    309*cos(0.8670 + 12566.1520*t) +
                    27*cos(0.0500 + 3.5200*t) +
                    16*cos(5.1900 + 26.3000*t) +
                    16*cos(3.6800 + 155.4200*t) +
                    10*cos(0.7600 + 18849.2300*t) +
                    9*cos(2.0600 + 77713.7700*t) +
                    7*cos(0.8300 + 775.5200*t) +
                    5*cos(4.6600 + 1577.3400*t) +
                    4*cos(1.0300 + 7.1100*t) +
                    4*cos(3.4400 + 5573.1400*t) +
                    3*cos(5.1400 + 796.3000*t) +
                    3*cos(6.0500 + 5507.5500*t) +
                    3*cos(1.1900 + 242.7300*t) +
                    3*cos(6.1200 + 529.6900*t) +
                    3*cos(0.3100 + 398.1500*t) +
                    3*cos(2.2800 + 553.5700*t) +
                    2*cos(4.3800 + 5223.6900*t) +
                    2*cos(3.7500 + 0.9800*t)
            var L3 = 0.0
            L3 +=   289*cos(5.844 + 6283.076*t) +
                    35*cos(0.000) +
                    17*cos(5.490 + 12566.150*t) +
                    3*cos(5.200 + 155.420*t) +
                    1*cos(4.720 + 3.520*t) +
                    1*cos(5.300 + 18849.230*t) +
                    1*cos(5.970 + 242.730*t)
            var L4 = 0.0
            // cos(3.142) is close to -1, so the first L4 term acts as a near-constant of about
            // -114. L5 is a single near-constant term of the same kind, weighted by t⁵.
            L4 +=   114*cos(3.142 + 0.0*t) +
                    8*cos(4.130 + 6283.080*t) +
                    1*cos(3.840 + 12566.150*t)
            var L5 = 0.0
            L5 +=   1*cos(3.140 + 0.0*t)

            // Combines the six series as a polynomial in t, then divides by 1e8 to get radians
            // before conversion to degrees.
            var L = (L0 + L1*t + L2*t.pow(2) + L3*t.pow(3) + L4*t.pow(4) + L5*t.pow(5))/1e8
            // Kotlin's % keeps the sign of the dividend, so a negative remainder needs 360 added:
            // -10 % 360 is -10, which becomes 350. sign(360.0) is 1, so the test fires only for
            // negative values, and an exact zero is left as it is. The same idiom keeps angles in
            // [0, 360) throughout this class and the others below.
            L = mf.toDeg(L)%360.0
            if (L != 0.0 && sign(L) != sign(360.0)) {
                L += 360.0
            }
            return L
        }
        /**
         * Lintang bumi heliosentrik
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return Lintang bumi heliosentrik [Derajat desimal]
         */
        fun earthHeliocentricLatitude(
            jD : Double,
            deltaT : Double = 0.0
        ):Double{
            val t = (jD + deltaT/86400.0 - 2451545)/365250.0
            var B0 = 0.0
            // The inner group multiplied by t holds the first-order latitude terms. Latitude is
            // small and signed, so after conversion to degrees it is returned without any
            // wrapping.
            B0 +=   280*cos(3.199 + 84334.662*t) +
                    102*cos(5.422 + 5507.553*t) +
                    80*cos(3.88 + 5223.69*t) +
                    44*cos(3.70 + 2352.87*t) +
                    32*cos(4 + 1577.34*t) +
                    t*(9*cos(3.90 + 5507.55*t) +
                    6*cos(1.73 + 5223.69*t)
            )
            return mf.toDeg(B0/1e8)
        }
        /**
         * Vektor jari-jari bumi
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return Vektor jarak bumi ke matahari  [Astronomical Unit : AU] (1 AU = 149 597 870 km)
         */
        fun earthRadiusVector(
            jD : Double,
            deltaT : Double = 0.0
        ):Double{
            // Uses the same millennium count as the longitude, so the radius matches the longitude
            // and latitude for any given jD and deltaT.
            val t = (jD + deltaT/86400.0 - 2451545)/365250.0
            var R0 = 0.0
            R0 +=   100013989*cos(0.0 + 0.0*t) +
                    1670700*cos(3.0984635 + 6283.07585*t) +
                    13956*cos(3.05525 + 12566.15170*t) +
                    3084*cos(5.1985 + 77713.7715*t) +
                    1628*cos(1.1739 + 5753.3849*t) +
                    1576*cos(2.8469 + 7860.4194*t) +
                    925*cos(5.4530 + 11506.7700*t) +
                    542*cos(4.5640 + 3930.2100*t) +
                    472*cos(3.6610 + 5884.9270*t) +
                    346*cos(0.9640 + 5507.5530*t) +
                    329*cos(5.9000 + 5223.6940*t) +
                    307*cos(0.2990 + 5573.1430*t) +
                    243*cos(4.2730 + 11790.6290*t) +
                    212*cos(5.8470 + 1577.3440*t) +
                    186*cos(5.0220 + 10977.0790*t) +
                    175*cos(3.0120 + 18849.2280*t) +
                    110*cos(5.0550 + 5486.7780*t) +
                    98*cos(0.8900 + 6069.7800*t) +
                    86*cos(5.6900 + 15720.8400*t) +
                    86*cos(1.2700 + 161000.6900*t) +
                    65*cos(0.2700 + 17260.1500*t) +
                    63*cos(0.9200 + 529.6900*t) +
                    57*cos(2.0100 + 83996.8500*t) +
                    56*cos(5.2400 + 71430.7000*t) +
                    49*cos(3.2500 + 2544.3100*t) +
                    47*cos(2.5800 + 775.5200*t) +
                    45*cos(5.5400 + 9437.7600*t) +
                    43*cos(6.0100 + 6275.9600*t) +
                    39*cos(5.3600 + 4694.0000*t) +
                    38*cos(2.3900 + 8827.3900*t) +
                    37*cos(0.8300 + 19651.0500*t) +
                    37*cos(4.9000 + 12139.5500*t) +
                    36*cos(1.6700 + 12036.4600*t) +
                    35*cos(1.8400 + 2942.4600*t) +
                    33*cos(0.2400 + 7084.9000*t) +
                    32*cos(0.1800 + 5088.6300*t) +
                    32*cos(1.7800 + 398.1500*t) +
                    28*cos(1.2100 + 6286.6000*t) +
                    28*cos(1.9000 + 6279.5500*t) +
                    26*cos(4.5900 + 10447.3900*t)
            var R1 = 0.0
            // The 702·cos(3.142) term behaves like a constant of about -702, as the first L4 term
            // does in the longitude.
            R1 +=   103019*cos(1.107490 + 6283.075850*t) + 1721*cos(1.0644 + 12566.1517*t) +
                    702*cos(3.1420 + 0.0*t) + 32*cos(1.0200 + 18849.2300*t) +
                    31*cos(2.8400 + 5507.5500*t) +
                    25*cos(1.3200 + 5223.6900*t) +
                    18*cos(1.4200 + 1577.3400*t) +
                    10*cos(5.9100 + 10977.0800*t) +
                    9*cos(1.4200 + 6275.9600*t) +
                    9*cos(0.270 + 5486.780*t)
            var R2 = 0.0
            R2 +=   4359*cos(5.7846 + 6283.0758*t) +
                    124*cos(5.5790 + 12566.1520*t) + 12*cos(3.14 + 0.000*t) +
                    9*cos(3.63 + 77713.77*t) +
                    6*cos(1.87 + 5573.14*t) +
                    3*cos(5.47 + 18849.23*t)
            var R3 = 0.0
            R3 +=   145*cos(4.2730 + 6283.0760*t) +
                    7*cos(3.92 + 12566.15*t)
            var R4 = 0.0
            R4 +=   4*cos(2.56 + 6283.08*t)
            // Uses the same 1e-8 scaling as the longitude, but the quotient is the distance
            // itself, so no degree conversion follows. At t = 0 the R0 constant alone contributes
            // 1.00013989.
            return (R0 + R1*t + R2*t.pow(2) + R3*t.pow(3) + R4*t.pow(4))/1e8
        }
        /**
         * Posisi geosentrik ekliptika matahari
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[appPos] : True : Posisi tampak, False : Posisi benar
         * @param[fk5Sys] : True : Sistem fk5, False : Tanpa perbaikan sistem fk5
         * @return: Posisi ekliptika geosentrik matahari
         * Array(Bujur matahari geosentrik, Lintang matahari geosentrik, Jari-jari matahari)
         * Ket: [1] Bujur matahari geosentrik [Derajat desimal] (Lambda)
         * [2] Lintang matahari geosentrik [Derajat desimal] (Beta)
         * [3] Jari-jari matahari [Astronomical Unit : AU] (1 AU = 149 597 870 km)
         *
         */
        fun sunGeocentricEclipticalPosition(
            jD : Double,                                //ET
            deltaT : Double = 0.0,      //[detik]
            appPos : Boolean = true,
            fk5Sys : Boolean = true
        ):Array<Double>{
            //Bujur, lintang dan jarak ke matahari
            val earthHLongitude = earthHeliocentricLongitude(jD, deltaT)
            // All three heliocentric values use the same jD and deltaT, so the geocentric
            // longitude, latitude and distance below refer to one instant.
            val earthHLatitude = earthHeliocentricLatitude(jD, deltaT)
            val earthSunDistance = earthRadiusVector(jD, deltaT)

            //Bujur dan lintang matahari geosentrik
            var sunGLongitude = (earthHLongitude + 180.0)%360
            // Seen from the Earth, the Sun lies in the opposite direction. So 180° is added to the
            // Earth's heliocentric longitude, and the latitude is negated just below; a longitude
            // of 200° becomes 20°. The wrap matters only for a negative input, since
            // earthHeliocentricLongitude already returns a value in [0, 360).
            if (sunGLongitude != 0.0 && sign(sunGLongitude) != sign(360.0)) {
                sunGLongitude += 360.0
            }
            var sunGLatitude = earthHLatitude*(-1.0)

            //Sistem fk5
            var deltaLongitude : Double
            var deltaLatitude : Double
            when (fk5Sys){
                true -> {
                    // T here is in Julian centuries, not millennia. lambdaPrime is the longitude
                    // shifted by a small T-dependent drift. Both corrections are in arcseconds:
                    // the longitude shift is a fixed -0.09033″, and the latitude shift depends on
                    // lambdaPrime through cos − sin.
                    val T = (jD + deltaT/86400.0 - 2451545)/36525.0
                    val lambdaPrime = sunGLongitude - 1.397*T - 0.00031*T*T
                    deltaLongitude = -0.09033
                    deltaLatitude = 0.03916*(cos(mf.toRad(lambdaPrime)) - sin(mf.toRad(lambdaPrime)))
                }
                false -> {
                    deltaLongitude = 0.0
                    deltaLatitude = 0.0
                }
            }
            // Converts the arcsecond corrections to degrees; the fixed longitude term becomes
            // -0.09033/3600 ≈ -0.0000251°. With fk5Sys false both corrections are zero, so
            // longitude and latitude pass through unchanged.
            sunGLongitude += deltaLongitude/3600.0
            sunGLatitude += deltaLatitude/3600.0

            //Bujur matahari tampak
            when (appPos){
                // An apparent position adds the nutation in longitude, which is already in
                // degrees, and an aberration term of -20.4898″ divided by the distance in AU. At 1
                // AU that term is -20.4898/3600 ≈ -0.0056916°. The sum is wrapped again because
                // the corrections can push a value just above 0° below it. Only the longitude
                // changes; latitude and distance keep their true values.
                true -> {
                    val orbitNutationInLongitude = Nutation().nutationInLongitude(jD, deltaT)
                    val abberationCorrection = -20.4898/(3600*earthSunDistance)
                    sunGLongitude = (sunGLongitude + orbitNutationInLongitude + abberationCorrection)%360.0
                    if (sunGLongitude != 0.0 && sign(sunGLongitude) != sign(360.0)) {
                        sunGLongitude += 360.0
                    }
                }
                false -> {}
            }


            // Returns [longitude in degrees, latitude in degrees, distance in AU] in that order.
            // Callers read this array by index, so reordering it would break them.
            return arrayOf(sunGLongitude, sunGLatitude, earthSunDistance)
        }
        /**
         * Koordinat equator matahari dari posisi ekliptika
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param [appPos] : True : Posisi tampak, False : Posisi benar
         * @return : Koordinat equator matahari geosentrik
         * Array(Asensiorekta matahari [Derajat desimal], Deklinasi matahari [Derajat desimal])
         * Ket: (1) Asensiorekta matahari geosentrik [Derajat desimal] (RA-alpha)
         * (2) Deklinasi matahari geosentrik [Derajat desimal] (Delta)
         */
        fun sunGeocentricEquatorialPosition(
            jD : Double,
            deltaT : Double = 0.0,
            appPos : Boolean = true
        ):Array<Double>{
            // Both ecliptic coordinates come from sunGeocentricEclipticalPosition with fk5Sys left
            // at its default, each through a full evaluation of the series. appPos is passed on so
            // that an apparent longitude is paired with the true obliquity and a true longitude
            // with the mean obliquity.
            val eKliptLamda = mf.toRad(sunGeocentricEclipticalPosition(jD, deltaT, appPos)[0])
            val eKliptBeta = mf.toRad(sunGeocentricEclipticalPosition(jD, deltaT, appPos)[1])
            val eObliquity = when(appPos){
                true -> mf.toRad(ObliquityOfEcliptic().trueObliquityOfEcliptic(jD, deltaT))
                false -> mf.toRad(ObliquityOfEcliptic().meanObliquityOfEcliptic(jD, deltaT))
            }
            // atan2 keeps right ascension in its correct quadrant but returns -180° to 180°, which
            // the wrap maps to [0, 360). For λ = 90° and β = 0, the first argument is cos ε and
            // the second is 0, giving 90°.
            var eKequatRa = mf.toDeg(atan2(
                sin(eKliptLamda)*cos(eObliquity) - tan(eKliptBeta)*sin(eObliquity),
                cos(eKliptLamda)
            ))
            eKequatRa %= 360
            if (eKequatRa != 0.0 && sign(eKequatRa) != sign(360.0)) {
                eKequatRa += 360.0
            }
            // asin gives -90° to 90°, which is the full range of declination, so no wrap is
            // needed. For λ = 90° and β = 0, the declination equals the obliquity.
            val eKequatDe = mf.toDeg(asin(
                sin(eKliptBeta)*cos(eObliquity) +
                        cos(eKliptBeta)*sin(eObliquity)*sin(eKliptLamda)
            ))
            return arrayOf(eKequatRa,eKequatDe)
        }
        /**
         * Sudut waktu matahari
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[local] : True : Sudut waktu matahari lokal, False : Sudut waktu matahari Greenwich
         * @return : Sudut waktu matahari geosentrik
         */
        fun sunGeocentricHourAngle(
            jD : Double,
            ggLonP : Double,
            deltaT : Double = 0.0,              //[detik]
            local : Boolean = true             //local=true, greenwich=false
        ):Double{
            // Uses apparent Greenwich sidereal time. The local hour angle is GST + ggLonP − RA, so
            // longitudes east of Greenwich must be positive and west negative. local = false drops
            // the longitude to give the Greenwich hour angle. Example: GST 100°, ggLonP 110° and
            // RA 250° give -40°, which wraps to 320°.
            val greenwhichTime = SiderealTime().greenwichSiderealTime(jD, deltaT)

            var eMatahariHa = 0.0
            // Both branches fetch the right ascension with the default appPos = true, so the hour
            // angle always refers to the apparent Sun; the flag only decides whether ggLonP is
            // added.
            when(local){
                true -> {
                    val eMatahariAR = sunGeocentricEquatorialPosition(jD, deltaT)[0]
                    eMatahariHa = (greenwhichTime + ggLonP - eMatahariAR)%360.0
                    if (eMatahariHa != 0.0 && sign(eMatahariHa) != sign(360.0)) {
                        eMatahariHa += 360.0
                    }
                }
                false -> {
                    val eMatahariAR = sunGeocentricEquatorialPosition(jD, deltaT)[0]
                    eMatahariHa = (greenwhichTime - eMatahariAR)%360.0
                    if (eMatahariHa != 0.0 && sign(eMatahariHa) != sign(360.0)) {
                        eMatahariHa += 360.0
                    }
                }
            }
            return eMatahariHa
        }
        /**
         * Perumakan atau ketidaksejajaran ekuatorial Matahari
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Perumakan atau ketidaksejajaran ekuatorial bumi dari matahari
         * [Derajat desimal]
         */
        fun sunEquatorialHorizontalParallax(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            // The constant is in arcseconds. Dividing by the distance in AU scales it with
            // distance, and /3600 turns it into degrees. At 1 AU the result is 8.794/3600 ≈
            // 0.0024428°.
            return (8.794/sunGeocentricEclipticalPosition(jD, deltaT)[2]/3600.0)
        }
        /**
         * Koordinat azimuth horizon matahari
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[ggLatP] : Lintang lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Koordinat azimuth horizon matahari [Derajat desimal]
         * Array(Azimuth horizon matahari, Altitude  horizon matahari)
         */
        fun sunGeocentricHorizontalPositions(
            jD : Double,
            ggLonP : Double,
            ggLatP : Double,
            deltaT : Double = 0.0
        ):Array<Double>{
            // The result is geocentric: neither parallax nor refraction is applied here.
            // AtmosphericRefraction is a separate class and is not called by this method.
            val equatorialEq = sunGeocentricEquatorialPosition(jD, deltaT)
            val sunHa = sunGeocentricHourAngle(jD, ggLonP, deltaT)
            // The atan2 expression measures azimuth from the south, and adding 180° makes it count
            // from the north. Example: on the meridian (hour angle 0) at latitude -7° with
            // declination -20°, the second argument is sin(-7°) − tan(-20°)·cos(-7°) ≈ -0.122 +
            // 0.361. That is positive, so atan2 gives 0° and the azimuth is 180°, due south.
            val azimuthA = mf.toDeg(atan2(
                sin(mf.toRad(sunHa)),
                cos(mf.toRad(sunHa))*sin(mf.toRad(ggLatP)) - tan(mf.toRad(equatorialEq[1]))*cos(mf.toRad(ggLatP))
            )) + 180.0
            // Altitude follows from the spherical relation among latitude, declination and hour
            // angle. asin keeps it within -90° to 90°, with 0° at the geocentric horizon.
            val sunAltitude = mf.toDeg(asin(
                sin(mf.toRad(ggLatP))*sin(mf.toRad(equatorialEq[1])) +
                        cos(mf.toRad(ggLatP))*cos(mf.toRad(equatorialEq[1]))*cos(mf.toRad(sunHa))
            ))
            // After the 180° shift the azimuth lies in (0°, 360°]. The % 360 turns an exact 360°
            // into 0°, so the returned azimuth is in [0, 360).
            val sunAzimuth = if ((azimuthA % 360.0) != 0.0 && sign(azimuthA) != sign(360.0)) {
                (azimuthA % 360.0) + 360.0
            } else {
                azimuthA % 360.0
            }
            return arrayOf(sunAzimuth, sunAltitude)
        }
        /**
         * Semidiameter / setengah diameter matahari
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return[sunSemiDiameter] : Setengah diameter matahari [Derajat desimal]
         */
        fun sunGeocentricSemiDiameter(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            // The constant is in arcseconds at 1 AU. The two divisions by 60 give degrees, and
            // dividing by the distance in AU scales the result. At 1 AU it is 959.63/3600 ≈
            // 0.26656°.
            val semiDiameter = 959.63/60.0/sunGeocentricEclipticalPosition(jD, deltaT)[2]/60.0
            return semiDiameter
        }
    }
    // Turns a Julian day into sidereal time in degrees. The hour-angle methods of Sun and Moon use
    // greenwichSiderealTime, and localSiderealTime builds on it.
    class SiderealTime() {
        /**
         * Waktu sideris Greenwich
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[appST] : True : Waktu sideris sejati Greenwich, False : Waktu sideris rata-rata Greenwich
         * @return : Waktu sideris Greenwhich [Derajat desimal]
         */
        fun greenwichSiderealTime(
            jD : Double,
            deltaT : Double = 0.0,      //[detik]
            appST : Boolean = true
        ):Double{
            val eJd = jD
            val T = (eJd - 2451545.0)/36525.0
            // T is in Julian centuries and (eJd − 2451545.0) is in days. The linear term adds
            // about 360.9856° per day, so the raw value spans many full turns and must be reduced
            // with % 360. This polynomial uses jD as given; deltaT reaches only the nutation and
            // obliquity calls.
            var eStaGw = (280.46061837+360.98564736629*(eJd-2451545.0)+0.000387933*T*T-T*T*T/38710000.0)
            when(appST){
                true -> {
                    // For apparent time, the nutation in longitude is projected by the cosine of
                    // the true obliquity. atan(1.0)/45.0 equals π/180, which turns degrees into
                    // radians here. The added term is a small fraction of a degree, and the sum is
                    // then wrapped.
                    eStaGw += (Nutation().nutationInLongitude(jD, deltaT)*cos(ObliquityOfEcliptic().trueObliquityOfEcliptic(jD, deltaT)*(atan(1.0)/45.0)))
                    eStaGw %= 360.0
                    if (eStaGw != 0.0 && sign(eStaGw) != sign(360.0)) {
                        eStaGw += 360.0
                    }
                }
                false -> {
                    eStaGw %= 360
                    if (eStaGw != 0.0 && sign(eStaGw) != sign(360.0)) {
                        eStaGw += 360.0
                    }
                }
            }
            return eStaGw
        }
        /**
         * Waktu sideris Lokal / Setempat
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[appST] : True : Waktu sideris sejati Greenwich, False : Waktu sideris rata-rata Greenwich
         * @return : Waktu sideris lokal
         */
        fun localSiderealTime(
            jD : Double,
            ggLonP : Double,
            deltaT : Double = 0.0,      //[detik]
            appST : Boolean = true
        ):Double{
            var eStaLk = 0.0
            when(appST){
                true -> {
                    // Local sidereal time adds ggLonP (east positive) to Greenwich time and wraps;
                    // GST 350° at longitude 20° gives 10°. In the false branch, appST = false is
                    // forwarded so the mean Greenwich value is used.
                    eStaLk = (greenwichSiderealTime(jD, deltaT) + ggLonP)%360
                    if (eStaLk != 0.0 && sign(eStaLk) != sign(360.0)) {
                        eStaLk += 360.0
                    }
                }
                false -> {
                    eStaLk = (greenwichSiderealTime(jD,deltaT,false) + ggLonP)%360
                    if (eStaLk != 0.0 && sign(eStaLk) != sign(360.0)) {
                        eStaLk += 360.0
                    }
                }
            }
            return eStaLk
        }
    }
    // Provides nutation in longitude and in obliquity, both in degrees. Both series use the same
    // five fundamental arguments, which depend only on jD and deltaT.
    class Nutation(){
        /**
         * Argumen fundamental bulan & matahari
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Argumen fundamental bulan & matahari
         * Array(x0, x1, x2, x3, x4) dalam derajat
         */
        fun fundamentalArgument(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Array<Double>{
            // T counts Julian centuries after the deltaT shift. The five polynomials are in
            // degrees and grow by thousands to hundreds of thousands of degrees per century, so
            // each is reduced to [0, 360) before it is returned.
            var T = (jD + deltaT/86400.0 - 2451545.0)/36525.0
            val x0 = 297.85036 + 445267.111480*T - 0.0019142*T*T + T*T*T/189474
            val x1 = 357.52772 + 35999.050340*T - 0.0001603*T*T - T*T*T/300000
            val x2 = 134.96298 + 477198.867398*T + 0.0086972*T*T + T*T*T/56250
            val x3 = 93.27191 + 483202.017538*T - 0.0036825*T*T + T*T*T/327270
            val x4 = 125.04452 - 1934.136261*T + 0.0020708*T*T + T*T*T/450000

            return arrayOf(
                x0%360.0 + if (x0%360.0 != 0.0 && sign(x0%360.0) != sign(360.0)) 360.0 else 0.0,
                x1%360.0 + if (x1%360.0 != 0.0 && sign(x1%360.0) != sign(360.0)) 360.0 else 0.0,
                x2%360.0 + if (x2%360.0 != 0.0 && sign(x2%360.0) != sign(360.0)) 360.0 else 0.0,
                x3%360.0 + if (x3%360.0 != 0.0 && sign(x3%360.0) != sign(360.0)) 360.0 else 0.0,
                x4%360.0 + if (x4%360.0 != 0.0 && sign(x4%360.0) != sign(360.0)) 360.0 else 0.0
            )
        }
        /**
         * Nutasi bujur ekliptika
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Nutasi bujur ekliptika [Derajat desimal]
         */
        fun nutationInLongitude(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            var T = (jD + deltaT/86400.0 - 2451545.0)/36525.0
            val size = fundamentalArgument(jD, deltaT).size
            // Converts the five arguments to radians in their original order, because each term
            // below multiplies x[0] through x[4] by fixed small integers. fundamentalArgument is
            // called again for the size and for each element, and it returns the same values for
            // the same jD and deltaT.
            val x = Array(size){ mf.toRad(fundamentalArgument(jD, deltaT)[it]) }
            var dPsi = 0.0
                // Each row is (A + B·T)·sin(Σ kᵢ·x[i]) with integer multipliers kᵢ, and the
                // amplitudes are in units of 0.0001″. At T = 0 the first row alone can reach
                // 171996 × 0.0001″ = 17.1996″, about 0.0047777°.
                dPsi +=(-171996+(-174.2)*T)*sin(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (-13187 + (-1.6)*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-2274 + (-0.2)*T)*sin(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (2062 + 0.2*T)*sin(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*2) +
                (1426 + (-3.4)*T)*sin(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*0) +
                (712 + 0.1*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-517 + 1.2*T)*sin(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-386 + (-0.4)*T)*sin(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (-301 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (217 + (-0.5)*T)*sin(x[0]*(-2) + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2) +
                (-158 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (129 + 0.1*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (123 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (63 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*0) +
                (63 + 0.1*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*1) +
                (-59 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (-58 + (-0.1)*T)*sin(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*0 + x[4]*1) +
                (-51 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*1) +
                (48 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*0) +
                (46 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*(-2) + x[3]*2 + x[4]*1) +
                (-38 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-31 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*2) +
                (29 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*0) +
                (29 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (26 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*0) +
                (-22 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*0) +
                (21 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*1) +
                (17 + (-0.1)*T)*sin(x[0]*0 + x[1]*2 + x[2]*0 + x[3]*0 + x[4]*0) +
                (16 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*0 + x[4]*1) +
                (-16 + 0.1*T)*sin(x[0]*(-2) + x[1]*2 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-15 + 0*T)*sin(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*1) +
                (-13 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*1) +
                (-12 + 0*T)*sin(x[0]*0 + x[1]*(-1) + x[2]*0 + x[3]*0 + x[4]*1) +
                (11 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*(-2) + x[4]*0) +
                (-10 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*1) +
                (-8 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (7 + 0*T)*sin(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-7 + 0*T)*sin(x[0]*(-2) + x[1]*1 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-7 + 0*T)*sin(x[0]*0 + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2) +
                (-7 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (6 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (6 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*2) +
                (6 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*1) +
                (-6 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*(-2) + x[3]*0 + x[4]*1) +
                (-6 + 0*T)*sin(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (5 + 0*T)*sin(x[0]*0 + x[1]*(-1) + x[2]*1 + x[3]*0 + x[4]*0) +
                (-5 + 0*T)*sin(x[0]*(-2) + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*1) +
                (-5 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (-5 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*1) +
                (4 + 0*T)*sin(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*1) +
                (4 + 0*T)*sin(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*1) +
                (4 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*(-2) + x[4]*0) +
                (-4 + 0*T)*sin(x[0]*(-1) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-4 + 0*T)*sin(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*0) +
                (-4 + 0*T)*sin(x[0]*1 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*0) +
                (3 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*0) +
                (-3 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*(-2) + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*sin(x[0]*(-1) + x[1]*(-1) + x[2]*1 + x[3]*0 + x[4]*0) +
                (-3 + 0*T)*sin(x[0]*0 + x[1]*1 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-3 + 0*T)*sin(x[0]*0 + x[1]*(-1) + x[2]*1 + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*sin(x[0]*2 + x[1]*(-1) + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*sin(x[0]*0 + x[1]*0 + x[2]*3 + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*sin(x[0]*2 + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2)

            // Dividing by 1e4 gives arcseconds, and dividing by 3600 gives degrees. Callers add
            // this value directly to longitudes in degrees.
            return (dPsi/(1e4*3600))
        }
        /**
         * Nutasi kemiringan ekliptika
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Nutasi kemiringan ekliptika
         * [Derajat desimal]
         */
        fun nutationInObliquity(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            var T = (jD + deltaT/86400.0 - 2451545.0)/36525.0
            val size = fundamentalArgument(jD, deltaT).size
            // Uses the same argument vector as nutationInLongitude. The rows below follow the same
            // order and multipliers with cosine instead of sine. Rows with zero amplitude add
            // nothing but keep the two lists aligned row by row.
            val x = Array(size){ mf.toRad(fundamentalArgument(jD, deltaT)[it]) }
            var dLambda = 0.0
                dLambda +=(92025 + 8.9*T)*cos(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (5736 + (-3.1)*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (977 + (-0.5)*T)*cos(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (-895 + 0.5*T)*cos(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*2) +
                (54 + (-0.1)*T)*cos(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*0) +
                (-7 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (224 + (-0.6)*T)*cos(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*2) +
                (200 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (129 + (-0.1)*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (-95 + 0.3*T)*cos(x[0]*(-2) + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-70 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (-53 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*0) +
                (-33 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*1) +
                (26 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (32 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*0 + x[4]*1) +
                (27 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*0) +
                (-24 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*(-2) + x[3]*2 + x[4]*1) +
                (16 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*2) +
                (13 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*0) +
                (-12 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*0) +
                (-10 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*2 + x[2]*0 + x[3]*0 + x[4]*0) +
                (-8 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*0 + x[4]*1) +
                (7 + 0*T)*cos(x[0]*(-2) + x[1]*2 + x[2]*0 + x[3]*2 + x[4]*2) +
                (9 + 0*T)*cos(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*1) +
                (7 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*1) +
                (6 + 0*T)*cos(x[0]*0 + x[1]*(-1) + x[2]*0 + x[3]*0 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*(-2) + x[4]*0) +
                (5 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*(-1) + x[3]*2 + x[4]*1) +
                (3 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*cos(x[0]*0 + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*1 + x[2]*1 + x[3]*0 + x[4]*0) +
                (3 + 0*T)*cos(x[0]*0 + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2) +
                (3 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*2 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (-3 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*2) +
                (-3 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*1) +
                (3 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*(-2) + x[3]*0 + x[4]*1) +
                (3 + 0*T)*cos(x[0]*2 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*(-1) + x[2]*1 + x[3]*0 + x[4]*0) +
                (3 + 0*T)*cos(x[0]*(-2) + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*1) +
                (3 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*1) +
                (3 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*2 + x[3]*2 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*0 + x[2]*2 + x[3]*0 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*2 + x[4]*1) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*(-2) + x[4]*0) +
                (0 + 0*T)*cos(x[0]*(-1) + x[1]*0 + x[2]*1 + x[3]*0 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*(-2) + x[1]*1 + x[2]*0 + x[3]*0 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*1 + x[1]*0 + x[2]*0 + x[3]*0 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*1 + x[3]*2 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*(-2) + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*(-1) + x[1]*(-1) + x[2]*1 + x[3]*0 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*1 + x[2]*1 + x[3]*0 + x[4]*0) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*(-1) + x[2]*1 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*2 + x[1]*(-1) + x[2]*(-1) + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*0 + x[1]*0 + x[2]*3 + x[3]*2 + x[4]*2) +
                (0 + 0*T)*cos(x[0]*2 + x[1]*(-1) + x[2]*0 + x[3]*2 + x[4]*2)

            // Uses the same 0.0001″ scale as the longitude series, so the leading amplitude 92025
            // becomes 9.2025″, about 0.0025563°.
            return (dLambda/(1e4*3600))
        }
    }
    // Gives the mean obliquity of the ecliptic and, by adding the nutation in obliquity, the true
    // obliquity, both in degrees.
    class ObliquityOfEcliptic(){
        /**
         * Kemiringan ekliptika rata-rata
         * Waktu mendasar rata-rata [TD]
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[fLaskar] : True : Rumus Laskar (polinomial U = T/100), False : Rumus polinomial T pangkat tiga
         * @return : Kemiringan ekliptika rata-rata [Derajat desimal]
         */
        fun meanObliquityOfEcliptic(
            jD : Double,
            deltaT  : Double = 0.0,        //[detik]
            fLaskar : Boolean = true
        ):Double{
            val t = (jD + deltaT/86400.0 - 2451545)/36525.0

            var big = 0.0
            when(fLaskar){
                true -> {
                    // In the default branch, u = t/100 counts units of ten thousand years. An
                    // arcsecond polynomial in u is added to the base value 23° 26′ 21.448″. At t =
                    // 0 the result is 23 + 26/60 + 21.448/3600 ≈ 23.4392911°.
                    val u = (t/100)
                    big =
                        23.0 + 26.0/60 + 21.448/3600 +
                                (-4680.93*u - 1.55*u*u + 1999.25*u*u*u - 51.38*u*u*u*u -
                                        249.67*u*u*u*u*u - 39.05*u*u*u*u*u*u + 7.12*u*u*u*u*u*u*u+
                                        27.87*u*u*u*u*u*u*u*u + 5.79*u*u*u*u*u*u*u*u*u+
                                        2.45*u*u*u*u*u*u*u*u*u*u)/3600
                }
                false -> {
                    // The cubic branch starts from the same base value, 23.4392911°, and subtracts
                    // an arcsecond polynomial in t, so both branches agree at t = 0.
                    big = (23.43929111111111 - ((46.815*t - 0.00059*t*t + 0.001813*t*t*t)/3600))
                }
            }
            return big
        }
        /**
         * Kemiringan ekliptika sejati
         * Waktu mendasar rata-rata [TD]
         * @param [jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param [deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[fLaskar] : True : Rumus Laskar, False : Rumus polinomial T pangkat tiga
         * @return : Kemiringan ekliptika sejati [Derajat desimal]
         */
        fun trueObliquityOfEcliptic(
            jD : Double,
            deltaT : Double = 0.0,      //[detik]
            fLaskar : Boolean = true
        ):Double{
            val jdT = jD
            var mek = 0.0
            when(fLaskar){
                true -> {mek = meanObliquityOfEcliptic(jdT, deltaT)}
                false -> {mek = meanObliquityOfEcliptic(jdT, deltaT, false)}
            }
            // True obliquity is the mean obliquity, chosen by fLaskar, plus the nutation in
            // obliquity, which is already in degrees.
            val dEps = Nutation().nutationInObliquity(jdT, deltaT)
            val tek  = mek + dEps
            return tek
        }
    }

    // Computes the Moon's ecliptic, equatorial and horizontal positions, its parallax and
    // semi-diameter, and its elongation from the Sun. Each of these starts from
    // moonGeocentricEclipticalPosition.
    class Moon(){
        /**
         * Argumen fundamental bulan dan matahari
         * Waktu mendasar rata-rata [TD]
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Argumen fundamental bulan dan matahari dalam derajat
         * Array(x0, x1, x2, x3, x4, x5, x6, x7) dalam derajat
         */
        fun fundamentalArgument(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Array<Double>{
            val t = (jD + deltaT/86400.0 - 2451545)/36525.0

            // All eight values are polynomials in Julian centuries t, in degrees, and the three
            // extra angles a1, a2 and a3 grow linearly. The returned array keeps x0 to x4 at
            // indexes 0 to 4 and a1 to a3 at indexes 5 to 7, each reduced to [0, 360). The
            // position series depend on exactly these index numbers.
            var x0 = 297.8501921 + 445267.1114034*t - 0.0018819*t*t + t*t*t/545868 - t*t*t*t/113065000
            var x1 = 357.5291092 + 35999.0502909*t - 0.0001536*t*t + t*t*t/24490000
            var x2 = 134.9633964 + 477198.8675055*t + 0.0087414*t*t + t*t*t/69699 - t*t*t*t/14712000
            var x3 = 93.2720950 + 483202.0175233*t - 0.0036539*t*t - t*t*t/3526000 + t*t*t*t/863310000
            //Bujur rata-rata bulan
            var x4 = 218.3164477 + 481267.88123421*t - 0.0015786*t*t + t*t*t/538841 - t*t*t*t/65194000
            var a1 = 119.75 + 131.849*t
            var a2 = 53.09 + 479264.290*t
            var a3 = 313.45 + 481266.484*t
            return arrayOf(
                x0%360.0 + if (x0%360.0 != 0.0 && sign(x0%360.0) != sign(360.0)) 360.0 else 0.0,
                x1%360.0 + if (x1%360.0 != 0.0 && sign(x1%360.0) != sign(360.0)) 360.0 else 0.0,
                x2%360.0 + if (x2%360.0 != 0.0 && sign(x2%360.0) != sign(360.0)) 360.0 else 0.0,
                x3%360.0 + if (x3%360.0 != 0.0 && sign(x3%360.0) != sign(360.0)) 360.0 else 0.0,
                x4%360.0 + if (x4%360.0 != 0.0 && sign(x4%360.0) != sign(360.0)) 360.0 else 0.0,
                a1%360.0 + if (a1%360.0 != 0.0 && sign(a1%360.0) != sign(360.0)) 360.0 else 0.0,
                a2%360.0 + if (a2%360.0 != 0.0 && sign(a2%360.0) != sign(360.0)) 360.0 else 0.0,
                a3%360.0 + if (a3%360.0 != 0.0 && sign(a3%360.0) != sign(360.0)) 360.0 else 0.0
            )
        }
        /**
         * Posisi ekliptika geosentrik bulan
         * Waktu mendasar rata-rata [TD]
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[appPos] : True : Posisi tampak, False : Posisi benar
         * @return : Posisi ekliptika geosenterik bulan
         * Array(Bujur bulan geosentrik [Derajat desimal], Lintang bulan geosentrik [Derajat desimal], Jarak ke bulan [Kilometer])
         */
        fun moonGeocentricEclipticalPosition(
            jD: Double,
            deltaT: Double = 0.0,
            appPos: Boolean = true
        ): Array<Double> {
            val t = (deltaT/86400.0 + jD- 2451545)/36525.0
            val size = fundamentalArgument(jD, deltaT).size
            // Each argument is converted to radians. fundamentalArgument is evaluated again for
            // each element and returns the same eight values for one jD and deltaT.
            val x = Array(size){ mf.toRad(fundamentalArgument(jD, deltaT)[it]) }
            // e scales each term by its x[1] multiplier: rows where x[1] appears with ±1 are
            // multiplied by e, and rows with ±2 by e². At t = 1, e = 1 − 0.002516 − 0.0000074 =
            // 0.9974766.
            var e = 1-0.002516*t-0.0000074*t*t

            //Bujur geosentrik bulan
            var azLs = 0.0
            // A sine series for longitude, with amplitudes in units of 1e-6 degree; the first
            // row's 6288774 can reach 6.288774°. The multipliers act on x[0] to x[3] only, and
            // x[4] enters afterwards.
            azLs +=  (6288774*sin(0*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    1274027*sin(2*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    658314*sin(2*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    213618*sin(0*x[0] + 0*x[1] + 2*x[2] + 0*x[3])+
                    (-185116*sin(0*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-114332*sin(0*x[0] + 0*x[1] + 0*x[2] + 2*x[3]))+
                    58793*sin(2*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (57066*sin(2*x[0] + (-1)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    53322*sin(2*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    (45758*sin(2*x[0] + (-1)*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-40923*sin(0*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    -34720*sin(1*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    (-30383*sin(0*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    15327*sin(2*x[0] + 0*x[1] + 0*x[2] + (-2)*x[3])+
                    -12528*sin(0*x[0] + 0*x[1] + 1*x[2] + 2*x[3])+
                    10980*sin(0*x[0] + 0*x[1] + 1*x[2] + (-2)*x[3])+
                    10675*sin(4*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    10034*sin(0*x[0] + 0*x[1] + 3*x[2] + 0*x[3])+
                    8548*sin(4*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (-7888*sin(2*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-6766*sin(2*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    -5163*sin(1*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    (4987*sin(1*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    (4036*sin(2*x[0] + (-1)*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    3994*sin(2*x[0] + 0*x[1] + 2*x[2] + 0*x[3])+
                    3861*sin(4*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    3665*sin(2*x[0] + 0*x[1] + (-3)*x[2] + 0*x[3])+
                    (-2689*sin(0*x[0] + 1*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    -2602*sin(2*x[0] + 0*x[1] + (-1)*x[2] + 2*x[3])+
                    (2390*sin(2*x[0] + (-1)*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    -2348*sin(1*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    (2236*sin(2*x[0] + (-2)*x[1] + 0*x[2] + 0*x[3]))*e.pow(2.0)+
                    (-2120*sin(0*x[0] + 1*x[1] + 2*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-2069*sin(0*x[0] + 2*x[1] + 0*x[2] + 0*x[3]))*e.pow(2.0)+
                    (2048*sin(2*x[0] + (-2)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    -1773*sin(2*x[0] + 0*x[1] + 1*x[2] + (-2)*x[3])+
                    -1595*sin(2*x[0] + 0*x[1] + 0*x[2] + 2*x[3])+
                    (1215*sin(4*x[0] + (-1)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    -1110*sin(0*x[0] + 0*x[1] + 2*x[2] + 2*x[3])+
                    -892*sin(3*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    (-810*sin(2*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    (759*sin(4*x[0] + (-1)*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-713*sin(0*x[0] + 2*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    (-700*sin(2*x[0] + 2*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    (691*sin(2*x[0] + 1*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (596*sin(2*x[0] + (-1)*x[1] + 0*x[2] + (-2)*x[3]))*e.pow(1.0)+
                    549*sin(4*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    537*sin(0*x[0] + 0*x[1] + 4*x[2] + 0*x[3])+
                    (520*sin(4*x[0] + (-1)*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    -487*sin(1*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (-399*sin(2*x[0] + 1*x[1] + 0*x[2] + (-2)*x[3]))*e.pow(1.0)+
                    -381*sin(0*x[0] + 0*x[1] + 2*x[2] + (-2)*x[3])+
                    (351*sin(1*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    -340*sin(3*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    330*sin(4*x[0] + 0*x[1] + (-3)*x[2] + 0*x[3])+
                    (327*sin(2*x[0] + (-1)*x[1] + 2*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-323*sin(0*x[0] + 2*x[1] + 1*x[2] + 0*x[3]))*e.pow(2.0)+
                    (299*sin(1*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    294*sin(2*x[0] + 0*x[1] + 3*x[2] + 0*x[3])+
                    0*sin(2*x[0] + 0*x[1] + (-1)*x[2] + (-2)*x[3])
                    )
            // Adds three extra terms in a1 (x[5]), x4 − x3 and a2 (x[6]), then divides the whole
            // sum by 1e6 to get degrees. It then adds the mean longitude x[4], converted back to
            // degrees, and wraps to [0, 360).
            azLs = ((azLs + (3958*sin(x[5]) + 1962*sin(x[4] - x[3]) + 318*sin(x[6])))/1e6 + mf.toDeg(x[4]))%360.0
            if (azLs != 0.0 && sign(azLs) != sign(360.0)) {
                azLs += 360.0
            }

            //Lintang geosentrik bulan
            var bMs = 0.0
            // A latitude series on the same 1e-6 degree scale, driven mainly by x[3]. The extra
            // terms added afterwards use x[4] alone and combined with x[2], a3 (x[7]), and a1
            // (x[5]) combined with x[3]. Latitude is signed and is never wrapped.
            bMs += (5128122*sin(0*x[0] + 0*x[1] + 0*x[2] + 1*x[3])+
                    280602*sin(0*x[0] + 0*x[1] + 1*x[2] + 1*x[3])+
                    277693*sin(0*x[0] + 0*x[1] + 1*x[2] + (-1)*x[3])+
                    173237*sin(2*x[0] + 0*x[1] + 0*x[2] + (-1)*x[3])+
                    55413*sin(2*x[0] + 0*x[1] + (-1)*x[2] + 1*x[3])+
                    46271*sin(2*x[0] + 0*x[1] + (-1)*x[2] + (-1)*x[3])+
                    32573*sin(2*x[0] + 0*x[1] + 0*x[2] + 1*x[3])+
                    17198*sin(0*x[0] + 0*x[1] + 2*x[2] + 1*x[3])+
                    9266*sin(2*x[0] + 0*x[1] + 1*x[2] + (-1)*x[3])+
                    8822*sin(0*x[0] + 0*x[1] + 2*x[2] + (-1)*x[3])+
                    (8216*sin(2*x[0] + (-1)*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    4324*sin(2*x[0] + 0*x[1] + (-2)*x[2] + (-1)*x[3])+
                    4200*sin(2*x[0] + 0*x[1] + 1*x[2] + 1*x[3])+
                    (-3359*sin(2*x[0] + 1*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (2463*sin(2*x[0] + (-1)*x[1] + (-1)*x[2] + 1*x[3]))*e.pow(1.0)+
                    (2211*sin(2*x[0] + (-1)*x[1] + 0*x[2] + 1*x[3]))*e.pow(1.0)+
                    (2065*sin(2*x[0] + (-1)*x[1] + (-1)*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (-1870*sin(0*x[0] + 1*x[1] + (-1)*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    1828*sin(4*x[0] + 0*x[1] + (-1)*x[2] + (-1)*x[3])+
                    (-1794*sin(0*x[0] + 1*x[1] + 0*x[2] + 1*x[3]))*e.pow(1.0)+
                    -1749*sin(0*x[0] + 0*x[1] + 0*x[2] + 3*x[3])+
                    (-1565*sin(0*x[0] + 1*x[1] + (-1)*x[2] + 1*x[3]))*e.pow(1.0)+
                    -1491*sin(1*x[0] + 0*x[1] + 0*x[2] + 1*x[3])+
                    (-1475*sin(0*x[0] + 1*x[1] + 1*x[2] + 1*x[3]))*e.pow(1.0)+
                    (-1410*sin(0*x[0] + 1*x[1] + 1*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (-1344*sin(0*x[0] + 1*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    -1335*sin(1*x[0] + 0*x[1] + 0*x[2] + (-1)*x[3])+
                    1107*sin(0*x[0] + 0*x[1] + 3*x[2] + 1*x[3])+
                    1021*sin(4*x[0] + 0*x[1] + 0*x[2] + (-1)*x[3])+
                    833*sin(4*x[0] + 0*x[1] + (-1)*x[2] + 1*x[3])+
                    777*sin(0*x[0] + 0*x[1] + 1*x[2] + (-3)*x[3])+
                    671*sin(4*x[0] + 0*x[1] + (-2)*x[2] + 1*x[3])+
                    607*sin(2*x[0] + 0*x[1] + 0*x[2] + (-3)*x[3])+
                    596*sin(2*x[0] + 0*x[1] + 2*x[2] + (-1)*x[3])+
                    (491*sin(2*x[0] + (-1)*x[1] + 1*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    -451*sin(2*x[0] + 0*x[1] + (-2)*x[2] + 1*x[3])+
                    439*sin(0*x[0] + 0*x[1] + 3*x[2] + (-1)*x[3])+
                    422*sin(2*x[0] + 0*x[1] + 2*x[2] + 1*x[3])+
                    421*sin(2*x[0] + 0*x[1] + (-3)*x[2] + (-1)*x[3])+
                    (-366*sin(2*x[0] + 1*x[1] + (-1)*x[2] + 1*x[3]))*e.pow(1.0)+
                    (-351*sin(2*x[0] + 1*x[1] + 0*x[2] + 1*x[3]))*e.pow(1.0)+
                    331*sin(4*x[0] + 0*x[1] + 0*x[2] + 1*x[3])+
                    (315*sin(2*x[0] + (-1)*x[1] + 1*x[2] + 1*x[3]))*e.pow(1.0)+
                    (302*sin(2*x[0] + (-2)*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(2.0)+
                    -283*sin(0*x[0] + 0*x[1] + 1*x[2] + 3*x[3])+
                    (-229*sin(2*x[0] + 1*x[1] + 1*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (223*sin(1*x[0] + 1*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (223*sin(1*x[0] + 1*x[1] + 0*x[2] + 1*x[3]))*e.pow(1.0)+
                    (-220*sin(0*x[0] + 1*x[1] + (-2)*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (-220*sin(2*x[0] + 1*x[1] + (-1)*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    -185*sin(1*x[0] + 0*x[1] + 1*x[2] + 1*x[3])+
                    181*sin(2*x[0] + (-1)*x[1] + (-2)*x[2] + (-1)*x[3])*e.pow(1.0)+
                    (-177*sin(0*x[0] + 1*x[1] + 2*x[2] + 1*x[3]))*e.pow(1.0)+
                    176*sin(4*x[0] + 0*x[1] + (-2)*x[2] + (-1)*x[3])+
                    (166*sin(4*x[0] + (-1)*x[1] + (-1)*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    (-164*sin(1*x[0] + 0*x[1] + 1*x[2] + (-1)*x[3]))+
                    132*sin(4*x[0] + 0*x[1] + 1*x[2] + (-1)*x[3])+
                    -119*sin(1*x[0] + 0*x[1] + (-1)*x[2] + (-1)*x[3])+
                    (115*sin(4*x[0] + (-1)*x[1] + 0*x[2] + (-1)*x[3]))*e.pow(1.0)+
                    ((107*sin(2*x[0] + (-2)*x[1] + 0*x[2] + 1*x[3]))*e.pow(1.0))*e.pow(1.0)
                    )
            bMs = (bMs + (-2235*sin(x[4]) + 382*sin(x[7]) + 175*sin(x[5] - x[3]) + 175*sin(x[5] + x[3]) +
                    127*sin(x[4] - x[2]) + (-115)*sin(x[4] + x[2])))/1e6

            //Jarak bulan [Kilometer]
            var dDs = 0.0
            // A cosine series for distance, with amplitudes in units of 0.001 km that the division
            // by 1e3 turns into kilometres. The first row's -20905355 can reach -20905.355 km.
            // Rows with zero amplitude contribute nothing.
            dDs +=  ((-20905355*cos(0*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    -3699111*cos(2*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    -2955968*cos(2*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    -569925*cos(0*x[0] + 0*x[1] + 2*x[2] + 0*x[3])+
                    (48888*cos(0*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    -3149*cos(0*x[0] + 0*x[1] + 0*x[2] + 2*x[3])+
                    246158*cos(2*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (-152138*cos(2*x[0] + (-1)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    -170733*cos(2*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    (-204586*cos(2*x[0] + (-1)*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-129620*cos(0*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    108743*cos(1*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    (104755*cos(0*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    10321*cos(2*x[0] + 0*x[1] + 0*x[2] + (-2)*x[3])+
                    0*cos(0*x[0] + 0*x[1] + 1*x[2] + 2*x[3])+
                    79661*cos(0*x[0] + 0*x[1] + 1*x[2] + (-2)*x[3])+
                    -34782*cos(4*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    -23210*cos(0*x[0] + 0*x[1] + 3*x[2] + 0*x[3])+
                    -21636*cos(4*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (24208*cos(2*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (30824*cos(2*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    -8379*cos(1*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    (-16675*cos(1*x[0] + 1*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-12831*cos(2*x[0] + (-1)*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    -10445*cos(2*x[0] + 0*x[1] + 2*x[2] + 0*x[3])+
                    -11650*cos(4*x[0] + 0*x[1] + 0*x[2] + 0*x[3])+
                    14403*cos(2*x[0] + 0*x[1] + (-3)*x[2] + 0*x[3])+
                    (-7003*cos(0*x[0] + 1*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    0*cos(2*x[0] + 0*x[1] + (-1)*x[2] + 2*x[3])+
                    (10056*cos(2*x[0] + (-1)*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    6322*cos(1*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    (-9884*cos(2*x[0] + (-2)*x[1] + 0*x[2] + 0*x[3]))*e.pow(2.0)+
                    (5751*cos(0*x[0] + 1*x[1] + 2*x[2] + 0*x[3]))*e.pow(1.0)+
                    (0*cos(0*x[0] + 2*x[1] + 0*x[2] + 0*x[3]))*e.pow(2.0)+
                    (-4950*cos(2*x[0] + (-2)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    4130*cos(2*x[0] + 0*x[1] + 1*x[2] + (-2)*x[3])+
                    0*cos(2*x[0] + 0*x[1] + 0*x[2] + 2*x[3])+
                    (-3958*cos(4*x[0] + (-1)*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    0*cos(0*x[0] + 0*x[1] + 2*x[2] + 2*x[3])+
                    3258*cos(3*x[0] + 0*x[1] + (-1)*x[2] + 0*x[3])+
                    (2616*cos(2*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-1897*cos(4*x[0] + (-1)*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (-2117*cos(0*x[0] + 2*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    (2354*cos(2*x[0] + 2*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(2.0)+
                    (0*cos(2*x[0] + 1*x[1] + (-2)*x[2] + 0*x[3]))*e.pow(1.0)+
                    (0*cos(2*x[0] + (-1)*x[1] + 0*x[2] + (-2)*x[3]))*e.pow(1.0)+
                    -1423*cos(4*x[0] + 0*x[1] + 1*x[2] + 0*x[3])+
                    -1117*cos(0*x[0] + 0*x[1] + 4*x[2] + 0*x[3])+
                    (-1571*cos(4*x[0] + (-1)*x[1] + 0*x[2] + 0*x[3]))*e.pow(1.0)+
                    -1739*cos(1*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    (0*cos(2*x[0] + 1*x[1] + 0*x[2] + (-2)*x[3]))*e.pow(1.0)+
                    -4421*cos(0*x[0] + 0*x[1] + 2*x[2] + (-2)*x[3])+
                    (0*cos(1*x[0] + 1*x[1] + 1*x[2] + 0*x[3]))*e.pow(1.0)+
                    0*cos(3*x[0] + 0*x[1] + (-2)*x[2] + 0*x[3])+
                    0*cos(4*x[0] + 0*x[1] + (-3)*x[2] + 0*x[3])+
                    (0*cos(2*x[0] + (-1)*x[1] + 2*x[2] + 0*x[3]))*e.pow(1.0)+
                    (1165*cos(0*x[0] + 2*x[1] + 1*x[2] + 0*x[3]))*e.pow(2.0)+
                    (0*cos(1*x[0] + 1*x[1] + (-1)*x[2] + 0*x[3]))*e.pow(1.0)+
                    0*cos(2*x[0] + 0*x[1] + 3*x[2] + 0*x[3])+
                    8752*cos(2*x[0] + 0*x[1] + (-1)*x[2] + (-2)*x[3])
                    ))/1e3
            // The periodic sum is an offset from this base distance in kilometres, so with every
            // cosine term at zero the distance would be 385000.56 km.
            dDs += 385000.56

            //Bujur bulan tampak
            when (appPos){
                true -> {
                    // The apparent longitude adds only the nutation in longitude; unlike the Sun,
                    // no aberration term is applied. Latitude and distance are returned unchanged.
                    azLs = (azLs + Nutation().nutationInLongitude(jD, deltaT))%360.0
                    if (azLs != 0.0 && sign(azLs) != sign(360.0)) {
                        azLs += 360.0
                    }
                }
                false -> {}
            }
            // Returns [longitude in degrees, latitude in degrees, distance in km]. The distance is
            // in kilometres here, unlike the Sun's AU, and the parallax and semi-diameter formulas
            // rely on that unit.
            return arrayOf(azLs, bMs, dDs)
        }
        /**
         * Posisi ekuator geosentrik bulan
         * Waktu mendasar rata-rata [TD]
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[appPos] : True : Posisi tampak, False : Posisi benar
         * @return : Posisi ekuator geosentrik bulan
         * Array(Asensiorekta bulan, Deklinasi bulan)
         */
        fun moonGeocentricEquatorialPosition(
            jD: Double,
            deltaT: Double = 0.0,
            appPos: Boolean = true
        ):Array<Double>{
            // atan(1.0)/45.0 is π/180 and 45.0/atan(1.0) is 180/π, the same conversions that
            // mf.toRad and mf.toDeg perform. The ecliptic position is evaluated once per
            // coordinate. appPos again pairs the apparent longitude with the true obliquity and
            // the true longitude with the mean obliquity.
            val eklipL = moonGeocentricEclipticalPosition(jD, deltaT, appPos)[0]*(atan(1.0)/45.0)
            val eklipB = moonGeocentricEclipticalPosition(jD, deltaT, appPos)[1]*(atan(1.0)/45.0)
            val eps = when(appPos){
                true -> ObliquityOfEcliptic().trueObliquityOfEcliptic(jD, deltaT)*(atan(1.0)/45.0)
                false -> ObliquityOfEcliptic().meanObliquityOfEcliptic(jD, deltaT)*(atan(1.0)/45.0)
            }
            // Uses the same ecliptic-to-equatorial relations as the Sun. Only the right ascension
            // is wrapped on return, because asin already keeps declination within -90° to 90°.
            val moonRA = atan2(
                sin(eklipL)*cos(eps) - tan(eklipB)*sin(eps),
                cos(eklipL)
            )*(45.0/atan(1.0))
            val moonDec = asin(
                sin(eklipB)*cos(eps) +
                        cos(eklipB)*sin(eps)*sin(eklipL)
            )*(45.0/atan(1.0))

            return arrayOf(moonRA%360.0 + if (moonRA%360.0 != 0.0 && sign(moonRA%360.0) != sign(360.0)) 360.0 else 0.0, moonDec)
        }
        /**
         * Sudut waktu geosentrik bulan
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[local] : True : Sudut waktu lokal, False : Sudut waktu greenwhich
         * @return : Sudut waktu bulan [Derajat desimal]
         */
        fun moonGeocentricHourAngle(
            jD: Double,
            ggLonP: Double,
            deltaT: Double = 0.0,
            local: Boolean = true
        ):Double{
            // Computes the hour angle as for the Sun: apparent Greenwich sidereal time plus ggLonP
            // (east positive) minus the Moon's apparent right ascension, then wrapped. local =
            // false leaves out the longitude.
            val greenwhichTime = SiderealTime().greenwichSiderealTime(jD, deltaT)
            var moonHA = 0.0
            when(local){
                true -> {
                    val moonAR = moonGeocentricEquatorialPosition(jD, deltaT)[0]
                    moonHA = (greenwhichTime + ggLonP - moonAR)%360
                    if (moonHA != 0.0 && sign(moonHA) != sign(360.0)) {
                        moonHA += 360.0
                    }
                }
                false -> {
                    val moonAR = moonGeocentricEquatorialPosition(jD, deltaT)[0]
                    moonHA = (greenwhichTime - moonAR)%360
                    if (moonHA != 0.0 && sign(moonHA) != sign(360.0)) {
                        moonHA += 360.0
                    }
                }
            }
            return moonHA
        }
        /**
         * Perumakan horizontal bulan
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Paralaks horizontal bulan [Derajat desimal]
         */
        fun moonEquatorialHorizontalParallax(
            jD: Double,
            deltaT: Double = 0.0
        ):Double{
            // The parallax is the asin of a constant length in kilometres over the distance in
            // kilometres, so both must share that unit. At 385000.56 km the ratio is about
            // 0.0165666, giving about 0.9492°.
            val arc = mf.toDeg(asin(6378.14/moonGeocentricEclipticalPosition(jD, deltaT)[2]))
            return arc
        }
        /**
         * Posisi horizontal geosentrik Bulan
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[ggLatP] : Lintang lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Array(Azimuth posisi horizontal bulan geosentrik, Altitude posisi horizontal bulan geosentrik)
         */
        fun moonGeocentricHorizontalPositions(
            jD: Double,
            ggLonP: Double,
            ggLatP: Double,
            deltaT: Double = 0.0
        ):Array<Double>{
            // Builds the geocentric horizontal position the same way as for the Sun, with azimuth
            // counted from the north after the 180° shift. No lunar parallax or refraction is
            // applied, so the altitude is the geocentric one.
            val equatorialEq = moonGeocentricEquatorialPosition(jD, deltaT)
            val moonHA = moonGeocentricHourAngle(jD, ggLonP, deltaT)
            val azimuth = mf.toDeg(atan2(
                sin(mf.toRad(moonHA)),
                cos(mf.toRad(moonHA))*sin(mf.toRad(ggLatP)) - tan(mf.toRad(equatorialEq[1]))* cos(mf.toRad(ggLatP))
            )) + 180.0
            val altitude = mf.toDeg(asin(
                sin(mf.toRad(ggLatP))*sin(mf.toRad(equatorialEq[1])) +
                        cos(mf.toRad(ggLatP))*cos(mf.toRad(equatorialEq[1]))*cos(mf.toRad(moonHA))
            ))
            // atan2 plus 180° puts the azimuth in (0, 360], and % 360 maps exactly 360 to 0. The
            // altitude is returned as computed.
            return arrayOf(azimuth%360 + if (azimuth%360 != 0.0 && sign(azimuth%360) != sign(360.0)) 360.0 else 0.0,altitude)
        }
        /**
         * Semidiameter / setengah diameter Bulan
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @param[rigForm] : True : Dari paralaks horizontal, False : Dari jarak Bulan
         * @return : Setengah diameter Bulan [Derajat desimal]
         */
        fun moonGeocentricSemiDiameter(
            jD: Double,
            deltaT: Double = 0.0,
            rigForm : Boolean = false
        ):Double{
            val moonDistance = moonGeocentricEclipticalPosition(jD, deltaT)[2]
            val moonPar = moonEquatorialHorizontalParallax(jD, deltaT)
            // With rigForm true, the semi-diameter comes from the parallax as
            // asin(sin(parallax)·0.272481). With rigForm false, 358473400 divided by the distance
            // in km gives arcseconds, which /3600 turns into degrees. At 385000.56 km that is
            // about 931.10″, roughly 0.25864°. Both the distance and the parallax are computed
            // before either branch is chosen.
            val semidiameter = when(rigForm){
                true -> mf.toDeg(asin(sin(mf.toRad(moonPar))*0.272481))
                false -> (358473400/moonDistance)/3600.0
            }
            return semidiameter
        }
        /**
         * Pemanjangan Geosentrik Bulan dari Matahari
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[ggLonP] : Bujur lokasi (double)
         * @param[ggLatP] : Lintang lokasi (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (Default=0.0) (double)
         * [target = target_time - UT]
         * @param[eceqho] : (1) Ekliptika, (2) Ekuator, (3) Horizontal
         * @return Pemanjangan geosentrik bulan dari matahari [Derajat desimal]
         */
        fun moonGeocentricElongation(
            jD: Double,
            ggLonP: Double = 0.0,
            ggLatP: Double = 0.0,
            deltaT: Double = 0.0,
            eceqho: Int = 2
        ):Double{
            val sun = Sun()
            val moon = Moon()

            // eceqho picks the coordinate frame: 1 means ecliptic, 3 means horizontal, and any
            // other value means equatorial. Only the horizontal frame uses ggLonP and ggLatP. In
            // each case index 0 is the longitude-like angle (longitude, right ascension or
            // azimuth), and index 1 is the latitude-like one.
            val sunUseParam = when(eceqho){
                1 -> sun.sunGeocentricEclipticalPosition(jD, deltaT)
                3 -> sun.sunGeocentricHorizontalPositions(jD, ggLonP, ggLatP, deltaT)
                else -> sun.sunGeocentricEquatorialPosition(jD,deltaT)
            }
            val moonUseParam = when(eceqho){
                1 -> moon.moonGeocentricEclipticalPosition(jD, deltaT)
                3 -> moon.moonGeocentricHorizontalPositions(jD, ggLonP, ggLatP, deltaT)
                else -> moon.moonGeocentricEquatorialPosition(jD,deltaT)
            }

            // Computes the angular separation with the spherical law of cosines: cos d = sin
            // b₁·sin b₂ + cos b₁·cos b₂·cos(a₁ − a₂). Identical positions give num = 1 and an
            // elongation of 0°; diametrically opposite ones give -1 and 180°.
            val num = sin(mf.toRad(sunUseParam[1]))*sin(mf.toRad(moonUseParam[1])) +
                    cos(mf.toRad(sunUseParam[1]))*cos(mf.toRad(moonUseParam[1]))*cos(mf.toRad(sunUseParam[0] - moonUseParam[0]))
            return mf.toDeg(acos(num))
        }
    }

    // Estimates the Julian Ephemeris Day of a lunar phase for a Hijri month and year. It counts
    // lunations from a fixed reference, takes the mean phase time, and then adds periodic
    // corrections.
    class MoonPhases(){
        /**
         * Perkiraan fase Bulan Hijriyah
         * Waktu mendasar rata-rata [TD]
         * @param[blnH] : Bulan Hijriyah (1 - 12) (Bilangan bulat)
         * @param[thnH] : Tahun Hijriyah (misal 1400) (Bilangan bulat)
         * @param[mPhases] : (1) Bulan Baru, (2) Kuartal pertama, (3) Bulan Purnama, (4) Kuartal ketiga
         * @return Hari Julian (JDE) fase Bulan
         */
        fun moonPhasesFromHijri(
            blnH : Double, thnH : Double,
            mPhases : Int           //(1) Bulan Baru, (2) Kuartal pertama, (3) Bulan Purnama, (4) Kuartal ketiga
        ):Double{
            //Bilangan lunasi k dari bulan dan tahun Hijriyah
            var k = blnH + 12.0*thnH - 17050

            //Pecahan k sesuai fase
            val nameMoonPhases = when(mPhases){
                // k counts lunations as month + 12·year − 17050, so Hijri month 9 of 1445 gives k
                // = 9 + 17340 − 17050 = 299. The fraction chosen here places the phase within that
                // lunation. mPhases 1, and any other value outside 2 to 4, gives 0.0, the new
                // moon.
                2 -> 0.25
                3 -> 0.5
                4 -> 0.75
                else -> 0.0
            }

            // floor drops any fractional part left by a non-integer month or year before the phase
            // fraction is added. For example, k = 299 for a full moon becomes 299.5.
            k = floor(k) + nameMoonPhases

            //Perhitungan time jde
            val t = k/1236.85
            // t = k/1236.85 converts lunations into Julian centuries for the small polynomial
            // terms. The mean phase advances 29.530588861 days per unit of k. For k = 299 the
            // linear part alone gives 2451550.09766 + 8829.64607 ≈ 2460379.74373.
            var jde = 2451550.09766+29.530588861*k+0.00015437*t*t-0.000000150*t*t*t + 0.00000000073*t*t*t*t

            //Anomali, argumen lintang dan bujur node
            val E = 1-0.002516*t-0.0000074*t*t
            // Four angles in degrees, linear in k with small t corrections; terms written as 0*t*t
            // or 0*t*t*t add nothing. Each is wrapped to [0, 360) and turned into radians just
            // below.
            val M = 2.5534+29.1053567*k+0*t*t - 0.0000014*t*t+0*t*t*t - 0.00000011*t*t*t
            val mM = 201.5643+385.81693528*k+0*t*t + 0.0107582*t*t+0*t*t*t + 0.00001238*t*t*t - 0.000000058*t*t*t*t
            val F = 160.7108+390.67050284*k+0*t*t - 0.0016118*t*t+0*t*t*t - 0.00000227*t*t*t + 0.000000011*t*t*t*t
            val O = 124.7746-1.56375588*k-0*t*t + 0.0020672*t*t+0*t*t*t + 0.00000215*t*t*t
            // Each angle uses the same wrap idiom as elsewhere before conversion, so negative
            // values become positive before the sines are taken.
            val rM = mf.toRad(M%360+if (M%360 != 0.0 && sign(M%360) != sign(360.0)) 360.0 else 0.0)
            val rmM = mf.toRad(mM%360+if (mM%360 != 0.0 && sign(mM%360) != sign(360.0)) 360.0 else 0.0)
            val rF = mf.toRad(F%360+if (F%360 != 0.0 && sign(F%360) != sign(360.0)) 360.0 else 0.0)
            val rO = mf.toRad(O%360+if (O%360 != 0.0 && sign(O%360) != sign(360.0)) 360.0 else 0.0)
            // Fourteen further angles, each linear in k (A1 also has a t² term), are reduced and
            // converted the same way. They feed only the common correction, DeltaJde.
            val A1 = 299.77+0.107408*k-0*t*t - 0.009173*t*t
            val rA1 = mf.toRad(A1%360 +if (A1%360 != 0.0 && sign(A1%360) != sign(360.0)) 360.0 else 0.0)
            val A2 = 251.88+0*k+0.016321*k
            val rA2 = mf.toRad(A2%360 +if (A2%360 != 0.0 && sign(A2%360) != sign(360.0)) 360.0 else 0.0)
            val A3 = 251.83+0*k+26.651886*k
            val rA3 = mf.toRad(A3%360 +if (A3%360 != 0.0 && sign(A3%360) != sign(360.0)) 360.0 else 0.0)
            val A4 = 349.42+0*k+36.412478*k
            val rA4 = mf.toRad(A4%360 +if (A4%360 != 0.0 && sign(A4%360) != sign(360.0)) 360.0 else 0.0)
            val A5 = 84.66+0*k+18.206239*k
            val rA5 = mf.toRad(A5%360 +if (A5%360 != 0.0 && sign(A5%360) != sign(360.0)) 360.0 else 0.0)
            val A6 = 141.74+0*k+53.303771*k
            val rA6 = mf.toRad(A6%360 +if (A6%360 != 0.0 && sign(A6%360) != sign(360.0)) 360.0 else 0.0)
            val A7 = 207.14+0*k+2.453732*k
            val rA7 = mf.toRad(A7%360 +if (A7%360 != 0.0 && sign(A7%360) != sign(360.0)) 360.0 else 0.0)
            val A8 = 154.84+0*k+7.30686*k
            val rA8 = mf.toRad(A8%360 +if (A8%360 != 0.0 && sign(A8%360) != sign(360.0)) 360.0 else 0.0)
            val A9 = 34.52+0*k+27.261239*k
            val rA9 = mf.toRad(A9%360 +if (A9%360 != 0.0 && sign(A9%360) != sign(360.0)) 360.0 else 0.0)
            val A10 = 207.19+0*k+0.121824*k
            val rA10 = mf.toRad(A10%360 +if (A10%360 != 0.0 && sign(A10%360) != sign(360.0)) 360.0 else 0.0)
            val A11 = 291.34+0*k+1.844379*k
            val rA11 = mf.toRad(A11%360 +if (A11%360 != 0.0 && sign(A11%360) != sign(360.0)) 360.0 else 0.0)
            val A12 = 161.72+0*k+24.198154*k
            val rA12 = mf.toRad(A12%360 +if (A12%360 != 0.0 && sign(A12%360) != sign(360.0)) 360.0 else 0.0)
            val A13 = 239.56+0*k+25.513099*k
            val rA13 = mf.toRad(A13%360 +if (A13%360 != 0.0 && sign(A13%360) != sign(360.0)) 360.0 else 0.0)
            val A14 = 331.55+3.592518*k+0*k
            val rA14 = mf.toRad(A14%360 +if (A14%360 != 0.0 && sign(A14%360) != sign(360.0)) 360.0 else 0.0)

            //Koreksi periodik sesuai fase
            val DeltaJdeKBBS = when(mPhases) {
                // The new-moon correction, in days, is a sine series in the angles above, with E
                // or E² on the terms that involve rM. An mPhases outside 1 to 4 falls to the else
                // branch and gets no phase-specific correction, so the result is the mean new moon
                // plus only the common correction.
                1 -> (-0.40720*sin(rmM) + 0.17241*E*sin(rM)+0.01608*sin(2*rmM)+0.01039*sin(2*rF)+
                        0.00739*E*sin(rmM-rM)-0.00514*E*sin(rmM+rM)+0.00208*E*E*sin(2*rM)-0.00111*sin(rmM-2*rF)-
                        0.00057*sin(rmM+2*rF)+0.00056*E*sin(2*rmM+rM)-0.00042*sin(3*rmM)+0.00042*E*sin(rM+2*rF)+
                        0.00038*E*sin(rM-2*rF)-0.00024*E*sin(2*rmM-rM)-0.00017*sin(rO)-0.00007*sin(rmM+2*rM)+
                        0.00004*sin(2*rmM-2*rF)+0.00004*sin(3*rM)+0.00003*sin(rmM+rM-2*rF)+0.00003*sin(2*rmM+2*rF)-0.00003*sin(rmM+rM+2*rF)+
                        0.00003*sin(rmM-rM+2*rF)-0.00002*sin(rmM-rM-2*rF)-0.00002*sin(3*rmM+rM)+0.00002*sin(4*rmM))

                2, 4 -> {
                    // First and third quarters share this series. W is then added or subtracted
                    // according to mPhases.
                    val quarter = (-0.62801*sin(rmM) + 0.17172*E*sin(rM)-0.01183*E*sin(rmM+rM)+0.00862*sin(2*rmM)+
                            0.00804*sin(2*rF)+0.00454*E*sin(rmM-rM)+0.00204*E*E*sin(2*rM)-0.00180*sin(rmM-2*rF)-
                            0.00070*sin(rmM+2*rF)-0.00040*sin(3*rmM)-0.00034*E*sin(2*rmM-rM)+0.00032*E*sin(rM+2*rF)+
                            0.00032*E*sin(rM-2*rF)-0.00028*E*E*sin(rmM+2*rM)+0.00027*E*sin(2*rmM+rM)-0.00017*sin(rO)-
                            0.00005*sin(rmM-rM-2*rF)+0.00004*sin(2*rmM+2*rF)-0.00004*sin(rmM+rM+2*rF)+0.00004*sin(rmM-2*rM)+
                            0.00003*sin(rmM+rM-2*rF)+0.00003*sin(3*rM)+0.00002*sin(2*rmM-2*rF)+0.00002*sin(rmM-rM+2*rF)-
                            0.00002*sin(3*rmM+rM))
                    //Koreksi W untuk kuartal pertama (+) dan kuartal ketiga (-)
                    val W = 0.00306-0.00038*E*cos(rM)+0.00026*cos(rmM)-0.00002*cos(rmM-rM)+0.00002*cos(rmM+rM)+0.00002*cos(2*rF)
                    if (mPhases == 2) quarter + W else quarter - W
                }

                // The full-moon series uses the same arguments as the new moon, with slightly
                // different amplitudes, in days.
                3 -> (-0.40614*sin(rmM) + 0.17302*E*sin(rM)+0.01614*sin(2*rmM)+0.01043*sin(2*rF)+
                        0.00734*E*sin(rmM-rM)-0.00514*E*sin(rmM+rM)+0.00209*E*E*sin(2*rM)-0.00111*sin(rmM-2*rF)-
                        0.00057*sin(rmM+2*rF)+0.00056*E*sin(2*rmM+rM)-0.00042*sin(3*rmM)+0.00042*E*sin(rM+2*rF)+
                        0.00038*E*sin(rM-2*rF)-0.00024*E*sin(2*rmM-rM)-0.00017*sin(rO)-0.00007*sin(rmM+2*rM)+
                        0.00004*sin(2*rmM-2*rF)+0.00004*sin(3*rM)+0.00003*sin(rmM+rM-2*rF)+0.00003*sin(2*rmM+2*rF)-0.00003*sin(rmM+rM+2*rF)+
                        0.00003*sin(rmM-rM+2*rF)-0.00002*sin(rmM-rM-2*rF)-0.00002*sin(3*rmM+rM)+0.00002*sin(4*rmM))
                else -> (0.0)
            }

            //Koreksi tambahan untuk semua fase
            val DeltaJde = ((0.000325*sin(rA1) + 0.000165*sin(rA2) + 0.000164*sin(rA3) + 0.000126*sin(rA4) +
                    0.000110*sin(rA5)+ 0.000062*sin(rA6) + 0.000060*sin(rA7) + 0.000056*sin(rA8) +
                    0.000047*sin(rA9) + 0.000042*sin(rA10)+ 0.000040*sin(rA11)+ 0.000037*sin(rA12) +
                    0.000035*sin(rA13)+ 0.000023*sin(rA14)))

            // The mean phase plus both corrections, all in days, gives the JDE. deltaT plays no
            // part, so the result stays on the dynamical time scale.
            jde = jde + DeltaJdeKBBS + DeltaJde
            return jde
        }
    }

    // Computes the equation of time in degrees from the Sun's mean longitude, its apparent right
    // ascension, the nutation in longitude and the true obliquity.
    class EquationOfTime(){
        /**
         * Perata waktu
         * @param[jD] : Hari Julian berdasarkan TT atau ET (Ephemeris Time) (double)
         * @param[deltaT] : Selisih antara TD dan UT [detik] (double)
         * [target = target_time - UT]
         * @return : Perata waktu [Derajat desimal]
         */
        fun equationOfTime(
            jD : Double,
            deltaT : Double = 0.0       //[detik]
        ):Double{
            val sun = Sun()
            val nutation = Nutation()
            val ecliptic = ObliquityOfEcliptic()
            // t is in Julian millennia, like the Sun series, so the mean-longitude rate of
            // 360007.6982779° per millennium applies. The mean longitude is wrapped to [0, 360).
            val t = (jD - 2451545 + deltaT/86400.0)/365250.0
            val sunRA = sun.sunGeocentricEquatorialPosition(jD, deltaT)[0]
            val dPsi = nutation.nutationInLongitude(jD, deltaT)
            val eps = ecliptic.trueObliquityOfEcliptic(jD, deltaT)

            //Bujur rata-rata matahari
            var sunL0 = (280.4664567 + 360007.6982779*t + 0.03032028*t.pow(2) + t.pow(3)/49931 -
                    t.pow(4)/15300 - t.pow(5)/2000000)%360.0
            if (sunL0 != 0.0 && sign(sunL0) != sign(360.0)) {
                sunL0 += 360.0
            }
            // E = L0 − 0.0057183° − α + Δψ·cos ε, in degrees. Multiplying by 4 gives minutes of
            // time, since the Earth turns one degree in four minutes.
            var eqTime = sunL0 - 0.0057183 - sunRA + dPsi*cos(mf.toRad(eps))
            //Nilai di sekitar 360 derajat dikembalikan ke sekitar nol
            if (abs(eqTime) >= 5.0) {
                // L0 and α are wrapped separately, so near 0° their difference can jump by a full
                // turn. For example, L0 = 359.9° and α = 0.1° give about 359.8°, which becomes
                // about -0.2°. Any value smaller than 5° in size is left untouched.
                if (eqTime >= 0.0) {
                    eqTime -= 360.0
                } else {
                    eqTime += 360.0
                }
            }
            return eqTime
        }
    }

    // Holds a single stateless formula. It reads no position itself, so the caller passes in an
    // altitude it has already computed.
    class AtmosphericRefraction(){
        /**
         * Refraksi atmosfer
         * @param[altitude] : Ketinggian benda langit [Derajat desimal]
         * @param[airTemp] : Suhu udara
         * @param[atmPress] : Tekanan udara
         * @param[appAlt] : True : Dari ketinggian tampak, False : Dari ketinggian sejati
         * @return : Koreksi refraksi atmosfer
         */
        fun atmosphericRefraction(
            altitude : Double,
            airTemp : Double = 10.0,
            atmPress : Double = 1010.0,
            appAlt : Boolean = true
        ):Double{
            //Faktor koreksi tekanan dan suhu udara
            val factor = atmPress/1010.0*283.0/(airTemp + 273.0)
            val refraction : Double
            val correction : Double
            // factor = (atmPress/1010)·(283/(airTemp + 273)) scales the result for pressure and
            // temperature; the defaults of 1010 and 10 give exactly 1.
            when(appAlt){
                true -> {
                    // With appAlt true the altitude is read as apparent, and the result is the
                    // cotangent of h + 7.31/(h + 4.4) in degrees. At h = 0 the shift is 1.66136°,
                    // the cotangent is about 34.479, and with the small constant added it is about
                    // 34.480 before scaling by factor.
                    refraction = 1.0/tan(mf.toRad(altitude + 7.31/(4.4 + altitude)))
                    correction = 0.0013515
                }
                false -> {
                    // With appAlt false the altitude is read as true, and a 1.02 scale is applied.
                    // At h = 0 the shift is 10.3/5.11 ≈ 2.01566°, and the result is about 28.98
                    // before scaling by factor.
                    refraction = 1.02/tan(mf.toRad(altitude + 10.3/(5.11 + altitude)))
                    correction = 0.0019279
                }
            }
            return factor*(refraction + correction)
        }
    }
}
