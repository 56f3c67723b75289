/*
 * Converts between decimal angles or hours and their sign, whole, minute and second parts, and
 * formats those parts as text. dnNMS is the shared splitter: dhHMS and ddDMS both call it, then
 * pad each part and join the parts by a layout code and a sign style. nmsDN goes the other way,
 * from parts back to a signed decimal. The class keeps no fields, so one instance can serve every
 * caller.
 */
package org.fenvania.muhammadiyah.astro.smp

import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.pow

class MathematicalFunction {
    /**
     * Scales by 10^dPlaces, rounds to the nearest whole number and scales back. kotlin.math.round
     * sends exact halves to the even neighbour. For example, roundTo(1.23456, 2) gives 123.456,
     * then 123.0, then 1.23.
     */
    fun roundTo(xDec: Double, dPlaces : Int = 2): Double {
        return kotlin.math.round(xDec * 10.0.pow(dPlaces.toDouble())) / 10.0.pow(dPlaces.toDouble())
    }

    fun toDeg(angRad: Double): Double {
        return angRad * (180.0 / PI)
    }

    fun toRad(angDeg: Double): Double {
        return angDeg * (PI / 180.0)
    }

    /**
     * Adds the absolute values of the parts, so the sign comes only from sPN. When sPN matches
     * none of the letters, the sign comes from any negative part instead. sPN is stripped of
     * whitespace and uppercased first. S, B, W and "-" negate the result, and T, U, N, E and "+"
     * keep it positive. For example, nmsDN(6, 30, 0.0, "s") gives -6.5.
     */
    fun nmsDN(xNum: Int, xMin: Int, xSec: Double, sPN: String = ""): Double {
        var z = abs(xNum).plus(abs(xMin)/60.0).plus(abs(xSec)/3600.0)
        var pn = sPN.replace("\\s+".toRegex(), "")
        pn = pn.uppercase(Locale.ROOT)
        if (pn == "S" || pn == "B" || pn == "W" || pn == "-") {
            z = -z
        } else if (pn == "T" || pn == "U" || pn == "N" || pn == "E" || pn == "+") {
            z
        } else {
            if (xNum < 0 || xMin < 0 || xSec < 0) {
                z = -z
            }
        }
        return z
    }

    /**
     * Returns [sign, whole, minutes, seconds]. The sign is -1.0 or 1.0, and the other three come
     * from the absolute value, so -0.5 keeps its sign even though its whole part is 0. Seconds are
     * rounded to secDecPlace, and a rounded 60 carries upward. For 1.999999 with 2 places, seconds
     * 59.9964 round to 60.00 and become 0, minutes go from 59 to 60 and become 0, and the whole
     * part goes from 1 to 2.
     */
    fun dnNMS(dNum: Double, secDecPlace : Int = 2): Array<Double> {
        var z = Array(4, { 0.0 })
        var p = 1.0
        val absNum = abs(dNum)
        var n = floor(absNum)
        val minutes = (absNum - n) * 60.0
        var m = floor(minutes)
        var s = roundTo((minutes - m) * 60.0, secDecPlace)
        if (s == 60.0) {
            s = 0.0
            m++
        }
        if (m == 60.0) {
            m = 0.0
            n++
        }
        if (dNum < 0.0) p = -1.0
        z[0] = p
        z[1] = n
        z[2] = m
        z[3] = s
        return z
    }

    /**
     * Hours and minutes are space-padded to width 2, and seconds to width secDecPlace + 3, so 2
     * places gives "%5.2f". Layout codes with doubled letters, and any unknown code, turn those
     * spaces into zeros; single-letter codes keep them. Hours are not wrapped at 24.
     */
    fun dhHMS(decHr: Double, optResult : String = "HH:MM:SS", secDecPlace: Int = 2, sPN: String = ""): String {
        var zz = dnNMS(decHr, secDecPlace)
        val h = String.format("%2d", zz[1].toInt())
        val m = String.format("%2d", zz[2].toInt())
        var s = ""
        when {
            secDecPlace != 0 -> {
                val s0 = secDecPlace + 3
                s = String.format("%".plus("$s0.$secDecPlace").plus("f"), zz[3]).toString()
            }
            else -> {
                s = String.format("%2d", zz[3].toInt()).toString()
            }
        }

        val pn = sPN.replace("\\s".toRegex(), "").uppercase(Locale.ROOT)
        // With a "+-" style the prefix starts as "-" and becomes "+" for values of 0 or more.
        // Otherwise the prefix is "-" only for negatives. The parts are unsigned, so this prefix
        // is the only sign: dhHMS(-1.5) gives "-01:30:00.00".
        var z = "-"
        if (pn == "+-" || pn == "-+"  || pn == "+/-"  || pn == "-/+" ) {
            if (decHr >= 0) z = "+"
        } else {
            z = if (decHr >= 0) "" else "-"
        }

        val optResult = optResult.replace("\\s".toRegex(), "").uppercase(Locale.ROOT)

        when(optResult) {
            "H" -> z += h.plus("h")
            "M" -> z += m.plus("m")
            "S" -> z += s.plus("s")
            "HH" -> z = z.plus(h).plus("h").replace(" ","0")
            "MM" -> z = z.plus(m).plus("m").replace(" ","0")
            "SS" -> z = z.plus(s).plus("s").replace(" ","0")
            "H:" -> z += h
            "M:" -> z += m
            "S:" -> z += s
            "HH:" -> z = z.plus(h).replace(" ","0")
            "MM:" -> z = z.plus(m).replace(" ","0")
            "SS:" -> z = z.plus(s).replace(" ","0")
            "HM" -> z += h.plus("h").plus(m).plus("m")
            "MS" -> z += m.plus("m").plus(s).plus("s")
            "HMS" -> z += h.plus("h").plus(m).plus("m").plus(s).plus("s")
            "H:M" -> z += h.plus(":").plus(m)
            "M:S" -> z += m.plus(":").plus(s)
            "H:M:S" -> z += h.plus(":").plus(m).plus(":").plus(s)
            "HHMM" -> z = z.plus(h).plus("h").plus(m).plus("m").replace(" ","0")
            "MMSS" -> z = z.plus(m).plus("m").plus(s).plus("s").replace(" ","0")
            "HHMMSS" -> z = z.plus(h).plus("h").plus(m).plus("m").plus(s).plus("s").replace(" ","0")
            "HH:MM" -> z = z.plus(h).plus(":").plus(m).replace(" ","0")
            "MM:SS" -> z = z.plus(m).plus(":").plus(s).replace(" ","0")
            "HH:MM:SS" -> z = z.plus(h).plus(":").plus(m).plus(":").plus(s).replace(" ","0")
            else -> z = z.plus(h).plus(":").plus(m).plus(":").plus(s).replace(" ","0")
        }

        return z
    }

    /**
     * Works like dhHMS but adds degree, minute and second marks. The sign goes either in a prefix
     * or in a compass letter taken from sPN. The whole part is unpadded for D layouts, width 2 for
     * DD and width 3 for DDD. For example, ddDMS(-7.25, "DMM", sPN = "lat") gives "7°15’S".
     */
    fun ddDMS(decDg: Double, optResult : String = "DMMSS", secDecPlace: Int = 2, sPN: String = ""): String {
        val zz = dnNMS(decDg, secDecPlace)
        val d = String.format("%1d", zz[1].toInt())
        val m = String.format("%2d", zz[2].toInt())
        var s = ""
        when {
            secDecPlace != 0 -> {
                val s0 = secDecPlace + 3
                s = String.format("%".plus("$s0.$secDecPlace").plus("f"), zz[3]).toString()
            }
            else -> {
                s = String.format("%2d", zz[3].toInt()).toString()
            }
        }
        val deg = "°"
        val min = "’"
        val sec = "”"

        val pn = sPN.replace("\\s".toRegex(), "").uppercase(Locale.ROOT)

        var z = ""
        var ap = ""
        // When a compass letter is chosen, z stays empty, so the number prints unsigned and the
        // letter carries the direction. Unlisted styles behave like the empty one.
        when(pn) {
            "+-" -> {z = if (decDg >= 0) "+" else "-"}
            "-+" -> {z = if (decDg >= 0) "+" else "-"}
            "+/-" -> {z = if (decDg >= 0) "+" else "-"}
            "-/+" -> {z = if (decDg >= 0) "+" else "-"}
            "LONGITUDE" -> {ap = if (decDg >= 0) "E" else "W"}
            "LON" -> {ap = if (decDg >= 0) "E" else "W"}
            "LATITUDE" -> {ap = if (decDg >= 0) "N" else "S"}
            "LAT" -> {ap = if (decDg >= 0) "N" else "S"}
            "BUJUR" -> {ap = if (decDg >= 0) "T" else "B"}
            "B" -> {ap = if (decDg >= 0) "T" else "B"}
            "LINTANG" -> {ap = if (decDg >= 0) "U" else "S"}
            "L" -> {ap = if (decDg >= 0) "U" else "S"}
            "" -> {z = if (decDg >= 0) "" else "-"}
            else -> {z = if (decDg >= 0) "" else "-"}

        }

        val optResult = optResult.replace("\\s".toRegex(), "").uppercase(Locale.ROOT)

        when(optResult) {
            "D" -> z += d.plus(deg).plus(ap)
            // Minutes and seconds alone are returned without zero padding
            "M" -> return z + m.plus(min).plus(ap)
            "S" -> return z + s.plus(sec).plus(ap)
            "DD" -> {
                val dd = String.format("%2d", zz[1].toInt())
                z += dd.plus(deg).plus(ap)
            }
            "MM" -> z += m.plus(min).plus(ap)
            "SS" -> z += s.plus(sec).plus(ap)
            "DDD" -> {
                val ddd = String.format("%3d", zz[1].toInt())
                z += ddd.plus(deg).plus(ap)
            }
            "DMM" -> z += d.plus(deg).plus(m).plus(min).plus(ap)
            "DMMSS" -> z += d.plus(deg).plus(m).plus(min).plus(s).plus(sec).plus(ap)
            "MSS" -> return z + m.plus(min).plus(s).plus(sec).plus(ap)
            "DDMM" -> {
                val dd = String.format("%2d", zz[1].toInt())
                z += dd.plus(deg).plus(m).plus(min).plus(ap)
            }
            "DDMMSS" -> {
                val dd = String.format("%2d", zz[1].toInt())
                z += dd.plus(deg).plus(m).plus(min).plus(s).plus(sec).plus(ap)
            }
            "DDDMM" -> {
                val ddd = String.format("%3d", zz[1].toInt())
                z += ddd.plus(deg).plus(m).plus(min).plus(ap)
            }
            "DDDMMSS" -> {
                val ddd = String.format("%3d", zz[1].toInt())
                z += ddd.plus(deg).plus(m).plus(min).plus(s).plus(sec).plus(ap)
            }
            "MMSS" -> z += m.plus(min).plus(s).plus(sec).plus(ap)
            else -> z += d.plus(deg).plus(m).plus(min).plus(s).plus(sec).plus(ap)
        }

        return z.replace(" ","0")
    }
}
