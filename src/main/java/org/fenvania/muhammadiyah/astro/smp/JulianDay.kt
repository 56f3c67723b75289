/*
 * Converts between calendar dates and Julian Day numbers, and formats a Julian Day as Indonesian
 * date text. kmJD turns a year, month, day and decimal hour into a JD. jdKM reverses that. jdKMF
 * calls jdKM with full output and chooses the text fields, including the weekday and pasaran names
 * taken from the day number. GregC forces "JUL" or "GRE"; otherwise the calendar switches at the
 * 1582 reform.
 */
package org.fenvania.muhammadiyah.astro.smp

import java.util.Locale
import kotlin.math.floor

class JulianDay {

	val mf = MathematicalFunction()

	fun kmJD(kmThn: Double, kmBln: Double, kmTgl: Double, decHr: Double = 0.0, tZone: Double = 0.0, GregC: String = ""): Double {
        var jd = 0.0

		// Local hour minus zone gives UT, added as a day fraction: day 10 at 18h with zone 7 gives
		// 10 + 11/24.
		val sJD = kmTgl + (decHr - tZone) / 24.0
		// January and February count as months 13 and 14 of the previous year, so the leap day
		// falls at the end of the counting year.
		val bln = if (kmBln > 2) kmBln else kmBln + 12
		val yr = if (kmBln > 2) kmThn else kmThn - 1

		val opt = GregC.replace("\\s+".toRegex(), "").uppercase(Locale.ROOT)
		when (opt) {
			"JUL", "JULIAN" -> return floor((yr + 4716) * 365.25) + floor((bln + 1) * 30.6001) + sJD + jd - 1524.5
			"GRE", "GREGORIAN" -> {
				val a2 = floor(yr / 100.0)
				val b2 = floor(yr / 400.0)
				// Gregorian correction: for yr 2000, a2 = 20 and b2 = 5, so jd = -13.
				jd = 2.0 - a2 + b2
				return floor((yr + 4716) * 365.25) + floor((bln + 1) * 30.6001) + sJD + jd - 1524.5
			}
		}

		// Gregorian correction applies from 15 October 1582 onwards
		if (kmThn + kmBln / 100.0 + kmTgl / 10000.0 >= 1582.1015) {
			val a3 = floor(yr / 100.0)
			val b3 = floor(yr / 400.0)
			jd = 2.0 - a3 + b3
		}
		return floor((yr + 4716) * 365.25) + floor((bln + 1) * 30.6001) + sJD + jd - 1524.5
	}

	fun jdKM(jD: Double, tZone: Double = 0.0, optOut: Int = 0, GregC: String = ""): Array<Double> {
		// Adding 0.5 moves the day start from noon to midnight, and the zone moves it to local
		// time; f is the fraction of the local day.
		val jdx = jD + 0.5 + tZone / 24.0
		val zx = floor(jdx)
		val f = jdx - zx
		val sJD = f * 24.0

		val a: Double = when (GregC.replace("\\s+".toRegex(), "").uppercase(Locale.ROOT)) {
			"GRE", "GREGORIAN" -> {
				val alpha4 = floor((zx - 1867216.25) / 36524.25)
				zx + 1 + alpha4 - floor(alpha4 / 4.0)
			}
			"JUL", "JULIAN" -> zx
			else -> if (zx < 2299161) zx else {
				val alpha5 = floor((zx - 1867216.25) / 36524.25)
				zx + 1 + alpha5 - floor(alpha5 / 4.0)
			}
		}

		val b5 = a + 1524
		val c5 = floor((b5 - 122.1) / 365.25)
		val d5 = floor(365.25 * c5)
		val e5 = floor((b5 - d5) / 30.6001)

		val tanggal = b5 - d5 - floor(30.6001 * e5)
		// e5 of 14 or 15 means January or February, so the year is one higher.
		val bulan = if (e5 < 14) e5 - 1 else e5 - 13
		val tahun = if (bulan > 2) c5 - 4716 else c5 - 4715

		// optOut 1 adds jdx, zx and f at indices 4 to 6, which jdKMF reads.
		return if (optOut == 1) {
			arrayOf(tahun, bulan, tanggal, sJD, jdx, zx, f)
		} else {
			arrayOf(tahun, bulan, tanggal, sJD)
		}
	}

	fun jdKMF(jD: Double, tZone: Double = 0.0, optOut: String = "KM", GregC: String = ""): String {
		val jdkm = jdKM(jD, tZone, 1, GregC)
		var tgl = jdkm[2].toInt().toString() 
		// Year 0 and below show as SM shifted by one: year -1 gives 2 SM.
		val thmh = if (jdkm[0] > 0) "${jdkm[0].toLong()} M" else "${(Math.abs(jdkm[0]) + 1).toLong()} SM"
		val thns = if (jdkm[0] > 0) "+" + jdkm[0].toLong().toString() else "${jdkm[0].toLong()}"
		val bln = arrayOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")
		val bulan = bln[(jdkm[1] - 1).toInt()]
		val day = arrayOf("Senin", "Selasa", "Rabu", "Kamis", "Jum'at", "Sabtu", "Ahad")
		val pas = arrayOf("Legi", "Pahing", "Pon", "Wage", "Kliwon")
		// The day number mod 7, made non-negative, indexes day: JDN 2451545 gives 5, Sabtu.
		var harn = jdkm[5] % 7.0
		if (harn != 0.0 && Math.signum(harn) != Math.signum(7.0)) harn += 7.0
		val hari = day[harn.toInt()]
		var pasn = jdkm[5] % 5.0
		if (pasn != 0.0 && Math.signum(pasn) != Math.signum(5.0)) pasn += 5.0
		val pasaran = pas[pasn.toInt()]

		val jam = mf.dhHMS(jdkm[3])
		val gmt = mf.dhHMS(tZone, "HH:MM", 0, "+/-")

		// Unknown keys fall back to the KM layout.
		return when (optOut.replace("\\s+".toRegex(), "").uppercase(Locale.ROOT)) {
			"TAHUN" -> thmh
			"TAHUNAYNS" -> thns
			"TAHUNHYNS" -> thmh
			"BULAN", "MONTH" -> bulan
			"TANGGAL" -> tgl
			"HARI", "DAY" -> hari
			"PASARAN" -> pasaran
			"HARIPASARAN" -> "$hari $pasaran"
			"DAYPASARAN" -> "$hari $pasaran"
			"DYM" -> "$tgl $bulan $thmh"
			"KM" -> "$hari $pasaran, $tgl $bulan $thmh"
			"KALENDERMILADI" -> "$hari $pasaran, $tgl $bulan $thmh"
			"KMHMS" -> "$hari $pasaran, $tgl $bulan $thmh, $jam"
			"KMHMSTZ" -> "$hari $pasaran, $tgl $bulan $thmh, $jam (UTC$gmt)"
			"KMHMSNTZ" -> "$hari, $tgl $bulan $thmh, \n$jam (UTC$gmt)"
			"DECIMALHOURS" -> "${jdkm[3]}"
			"DECHOUR" -> "${jdkm[3]}"
			"CJD" -> "${jdkm[4]}"
			"CJDN" -> "${jdkm[5]}"
			"FRACDAY" -> "${jdkm[6]}"
			"DAY'SFRACTION" -> "${jdkm[6]}"
			"WIDGET" -> "$hari $pasaran\n $tgl $bulan $thmh"
			else -> "$hari $pasaran, $tgl $bulan $thmh"
		}
	}
}
