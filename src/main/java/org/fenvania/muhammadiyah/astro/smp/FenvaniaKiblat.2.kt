/*
 * Prints a console report comparing two computation variants for a single location at longitude
 * 109.8985138888888889, latitude -07.3644305555555556, with time-zone argument 7.0. It starts from
 * azimutKiblat and a few bayangKiblatHarian cases on one date, then lists a daily table for 2026
 * and the bayangKiblatTahunan pairs for 2026 through 2031. Two hourly tables follow: one compares
 * sun values from FenvaniaKiblat with default and astroAlgo = 2, the other compares them with
 * SunMoonPosition.Sun's geocentric values. Each row pairs the default call with its astroAlgo = 2
 * counterpart, so the two columns can be compared directly.
 */
package org.fenvania.muhammadiyah.astro.smp

fun main() {
    val mf = MathematicalFunction()
    val hk: FenvaniaKiblat = FenvaniaKiblat()
    run {
        val jdm: JulianDay = JulianDay()
        // t0 is the reference time for every bayangKiblatHarian call in the single-date section
        // above the daily loop.
        val t0: Double = jdm.kmJD(2025.0, 3.0, 31.0, 0.0, 7.0)
        println("=".repeat(72))
        var hasil: String = "Arah Kiblat                            :"
        // azimutKiblat takes only longitude and latitude, so this value does not depend on any
        // date.
        var arahKiblat: String = mf.ddDMS(hk.azimutKiblat(109.8985138888888889, -07.3644305555555556)).toString()
        hasil += arahKiblat.padStart(15)
        println(hasil)
        hasil = "Bayang Kiblat Harian Kemungkinan I     :"
        // Each result line joins a fixed-width label with two values padded to 15 characters: the
        // default variant first, then the astroAlgo = 2 variant.
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0)).toString()
        hasil += arahKiblat.padStart(15)
        // Passing imkBKh = 0 here is compared against the call above, which leaves imkBKh at its
        // default.
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 0, astroAlgo = 2)).toString()
        hasil += arahKiblat.padStart(15)
        println(hasil)
        hasil = "Bayang Kiblat Harian Kemungkinan I     :"
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 1)).toString()
        hasil += arahKiblat.padStart(15)
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 1, astroAlgo = 2)).toString()
        hasil += arahKiblat.padStart(15)
        println(hasil)
        hasil = "Bayang Kiblat Harian Kemungkinan II    :"
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 2)).toString()
        hasil += arahKiblat.padStart(15)
        arahKiblat = mf.dhHMS(hk.bayangKiblatHarian(t0, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 2, astroAlgo = 2)).toString()
        hasil += arahKiblat.padStart(15)
        println(hasil)
        val jds: Double = JulianDay().kmJD(2026.0, 1.0, 1.0, 0.0, 7.0)
        val jdes: Double = JulianDay().kmJD(2026.0, 12.0, 31.0, 0.0, 7.0)
        // The difference is truncated to an Int. The loop below adds whole units to jds, so for
        // these two dates it should run once for each day, with both ends included.
        val hariJumlah: Int = (jdes - jds).toInt()
        println("=".repeat(72))
        for (hari: Int in 0..hariJumlah) {
            val t: Double = jds + hari
            // The "Tanggal" format together with padStart(2) keeps the date column aligned ahead
            // of the two padded time columns.
            hasil = jdm.jdKMF(t, 7.0, "Tanggal").padStart(2)
            hasil += mf.dhHMS(hk.bayangKiblatHarian(t, 109.8985138888888889, -07.3644305555555556, 7.0), "HH:MM:SS").padStart(15)
            hasil += mf.dhHMS(hk.bayangKiblatHarian(t, 109.8985138888888889, -07.3644305555555556, 7.0, imkBKh = 0, astroAlgo = 2), "HH:MM:SS").padStart(15)
            print(hasil)
            println()
        }
        println("=".repeat(72))
        for (tahun: Int in 2026..2031) {
            // The code assumes each returned array has at least two entries. Entries 0 and 1 are
            // read below as times and formatted with jdKMF.
            val bayang1: Array<Double> = hk.bayangKiblatTahunan(tahun + 0.0, 7.0)
            val bayang2: Array<Double> = hk.bayangKiblatTahunan(tahun + 0.0, 7.0, astroAlgo = 2)
            hasil = "Bayang Kiblat Tahunan Tahun ${tahun} : "
            print(hasil)
            // The two variants print on separate lines, padded to 55 and 90 characters, so the
            // second variant's values sit further right.
            println(bayang1.contentToString().padStart(55))
            println(bayang2.contentToString().padStart(90))
            hasil = "Bayang Kiblat Tahunan Pertama    : "
            print(hasil)
            println(jdm.jdKMF(bayang1[0], 7.0, "KMHMSTZ").padStart(55))
            println(jdm.jdKMF(bayang2[0], 7.0, "KMHMSTZ").padStart(90))
            hasil = "Bayang Kiblat Tahunan Kedua      : "
            print(hasil)
            println(jdm.jdKMF(bayang1[1], 7.0, "KMHMSTZ").padStart(55))
            println(jdm.jdKMF(bayang2[1], 7.0, "KMHMSTZ").padStart(90))
        }
        println("=".repeat(72))
        val jdm0: JulianDay = JulianDay()
        val t01: Double = jdm0.kmJD(2025.0, 3.0, 1.0, 0.0, 7.0)
        println("=".repeat(72))
        // The range 0..24 is inclusive, giving 25 samples. jam = 24 adds 24/24 = 1.0 to t01, so
        // the last row is the same clock time one day later.
        for (jam in 0..24) {
            val t: Double = t01 + jam.toDouble() / 24.0
            val azimutKiblat: Double = hk.azimutKiblat(109.8985138888888889, -07.3644305555555556)
            val etaSB: Double = hk.sunLocalHourAngle(t, 109.8985138888888889, 7.0)
            val sunAZ: Double = hk.sunAzimuth(t, 109.8985138888888889, -07.3644305555555556, 7.0)
            // The azimuth difference is printed as subtracted, without being wrapped into any
            // angle range.
            val mAB: Double = azimutKiblat - sunAZ
            val sunAL: Double = hk.sunAltitude(t, 109.8985138888888889, -07.3644305555555556, 7.0)
            // The trailing argument 2 selects the same alternative variant that the named
            // astroAlgo = 2 selects in the calls above.
            val etaS2B: Double = hk.sunLocalHourAngle(t, 109.8985138888888889, 7.0, 2)
            val sunAZ2: Double = hk.sunAzimuth(t, 109.8985138888888889, -07.3644305555555556, 7.0, 2)
            val mAB2: Double = azimutKiblat - sunAZ2
            val sunAL2: Double = hk.sunAltitude(t, 109.8985138888888889, -07.3644305555555556, 7.0, 2)
            hasil = "%.5f".format(t)
            hasil += "%.5f".format(etaSB).padStart(15)
            hasil += "%.5f".format(etaS2B).padStart(15)
            hasil += "%.5f".format(sunAZ).padStart(15)
            hasil += "%.5f".format(mAB).padStart(15)
            hasil += "%.5f".format(mAB2).padStart(15)
            hasil += "%.5f".format(sunAL).padStart(15)
            hasil += "%.5f".format(sunAL2).padStart(15)
            print(hasil)
            println()
        }
        println("=".repeat(72))
        for (jam in 0..24) {
            val t: Double = t01 + jam.toDouble() / 24.0
            val h: Double = hk.sunLocalHourAngle(t, 109.8985138888888889, 7.0)
            val alpha: Double = hk.sunAzimuth(t, 109.8985138888888889, -07.3644305555555556, 7.0)
            val qAlpha: Double = hk.azimutKiblat(109.8985138888888889, -07.3644305555555556) - alpha
            val a: Double = hk.sunAltitude(t, 109.8985138888888889, -07.3644305555555556, 7.0)
            // A new Sun is created on every hour. Its geocentric methods take no time-zone
            // argument, unlike the FenvaniaKiblat calls in the same row.
            val sun = SunMoonPosition.Sun()
            val hg: Double = sun.sunGeocentricHourAngle(t, 109.8985138888888889)
            val ag: Double = sun.sunGeocentricHorizontalPositions(t, 109.8985138888888889, -07.3644305555555556)[0].toDouble()
            val hag: Double = sun.sunGeocentricHorizontalPositions(t, 109.8985138888888889, -07.3644305555555556)[1].toDouble()
            hasil = "%.5f".format(t)
            hasil += "%.5f".format(h).padStart(15)
            hasil += "%.5f".format(hg).padStart(15)
            hasil += "%.5f".format(alpha).padStart(15)
            hasil += "%.5f".format(ag).padStart(15)
            hasil += "%.5f".format(qAlpha).padStart(15)
            hasil += "%.5f".format(a).padStart(15)
            hasil += "%.5f".format(hag).padStart(15)
            print(hasil)
            println()
        }
        println("=".repeat(72))
    }
}
