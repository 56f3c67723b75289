/*
 * Prints solar data and prayer times for one place, whose longitude 109.8985138888889 and latitude
 * -7.364430555555555 are repeated as literals in every call, with a time zone offset of 7.0. main
 * builds one formatter, one prayer-time calculator and one qibla calculator, then runs three
 * sections in order: raw solar values and prayer times for a single Julian Day, a daily table over
 * a four-year range, and a comparison table. The two tables share the same Julian Day range and
 * apply the same minute offsets before formatting, and the comparison prints each column twice,
 * once from the default computation and once from the one selected by a trailing 2.
 */
package org.fenvania.muhammadiyah.astro.smp

fun main() {
    println("Halo, Dunia nan fana!")
    // One instance of each helper serves every section; fungsi only turns numbers into text, with
    // ddDMS used for angles and dhHMS for times of day.
    val fungsi = MathematicalFunction()
    val sl = FenvaniaMawaqitSalat()
    val hk = FenvaniaKiblat()
    // The date is passed as year, month, day, the same order used for jdSatu and jdDua below.
    val jd = JulianDay().kmJD(2025.0, 3.0, 1.0, tZone = 7.0);
    // Every alias here holds the same Double, so each calculation in the single-day section
    // receives the same Julian Day whichever name it is passed.
    val jdSyuruq = jd
    val jdGhurub = jd
    val jdAsrI = jd
    val jdAsrII = jd
    val jdRefrA = jd
    val jdFixed = jd

    val line72 = "=".repeat(72)

    println(line72)
    println("Data Astronomi yang Diperlukan:")
    println("Hari sejak 2000.0          :${sl.daysSince2000(jd).toString().padStart(21)}")
    println("Sun's Mean Longitude       :${fungsi.ddDMS(sl.sunMeanLongitude(jd)).toString().padStart(21)}")
    println("Sun's Mean Anomaly         :${fungsi.ddDMS(sl.sunMeanAnomaly(jd)).toString().padStart(21)}")
    println("Sun's Ecliptic Longitude   :${fungsi.ddDMS(sl.sunEclipticLongitude(jd)).toString().padStart(21)}")
    println("Sun's Right Ascension      :${fungsi.ddDMS(sl.sunRightAscension(jd)).toString().padStart(21)}")
    println("Sun' Declination           :${fungsi.ddDMS(sl.sunDeclination(jd)).toString().padStart(21)}")
    println("Equation of Time           :${fungsi.dhHMS(sl.equationOfTime(jd)).toString().padStart(21)}")
    println("Sun's Radius Vector        :${sl.sunRadiusVector(jd).toString().padStart(21)}")
    println("Sun's Semi Diameter        :${fungsi.ddDMS(sl.sunSemiDiameter(jd)).toString().padStart(21)}")

    println(line72)
    println("Waktu Shalat tanpa Ihtiyath pada:");
    println(JulianDay().jdKMF(jd, 7.0, "KMHMSTZ").toString());
    // The second argument is the latitude, the same value printed as ϕ in the table header, while
    // 109.8985138888889 in the calls below is the longitude printed as λ.
    println("Sun's Hour Angle                                       :${fungsi.ddDMS(sl.sunHourAngle(jd, -7.364430555555555, 90.0)).toString().padStart(15)}")
    println("Waktu Zhuhur                                           :${fungsi.dhHMS(sl.ptZhuhur(jdFixed, 109.8985138888889, 7.0)).toString().padStart(15)}")
    println("Waktu Shubuh                                           :${fungsi.dhHMS(sl.ptShubuh(jdFixed, 109.8985138888889, -7.364430555555555, 7.0, -18.0)).toString().padStart(15)}")
    println("Waktu Isya                                             :${fungsi.dhHMS(sl.ptIsya(jdFixed, 109.8985138888889, -7.364430555555555, 7.0, -18.0)).toString().padStart(15)}")
    println("Tinggi Matahari saat Syuruq dan Ghurub                 :${fungsi.ddDMS(sl.sunAltitudeAtRiseAndSet(jdFixed, 773.0)).toString().padStart(15)}")
    println("Waktu Syuruq                                           :${fungsi.dhHMS(sl.ptSyuruq(jdSyuruq, 109.8985138888889, -7.364430555555555, 773.0, 7.0)).toString().padStart(15)}")
    println("Waktu Ghurub                                           :${fungsi.dhHMS(sl.ptGhurub(jdGhurub, 109.8985138888889, -7.364430555555555, 773.0, 7.0)).toString().padStart(15)}")
    // Without a fourth argument the default is used, which the label treats as Madzhab I; passing
    // 2.0 gives the Madzhab II shadow rule, and useRefraction is set by name so the factor can
    // stay at its default.
    println("Tinggi Matahari saat Ashar Madzhab I                   :${fungsi.ddDMS(sl.sunAltitudeAtAsr(jdFixed, -7.364430555555555)).toString().padStart(15)}")
    println("Tinggi Matahari saat Ashar Madzhab II                  :${fungsi.ddDMS(sl.sunAltitudeAtAsr(jdFixed, -7.364430555555555, 2.0)).toString().padStart(15)}")
    println("Tinggi Matahari saat Ashar Madzhab I  dengan refraksi  :${fungsi.ddDMS(sl.sunAltitudeAtAsr(jdFixed, -7.364430555555555, useRefraction = true)).toString().padStart(15)}")
    println("Tinggi Matahari saat Ashar Madzhab II dengan refraksi  :${fungsi.ddDMS(sl.sunAltitudeAtAsr(jdFixed, -7.364430555555555, 2.0, useRefraction = true)).toString().padStart(15)}")
    println("Waktu Ashar Madzhab I                                  :${fungsi.dhHMS(sl.ptAshar(jdAsrI, 109.8985138888889, -7.364430555555555, 7.0)).toString().padStart(15)}")
    println("Waktu Ashar Madzhab II                                 :${fungsi.dhHMS(sl.ptAshar(jdAsrII, 109.8985138888889, -7.364430555555555, 7.0, 2.0)).toString().padStart(15)}")
    println("Waktu Ashar Madzhab I  dengan refraksi                 :${fungsi.dhHMS(sl.ptAshar(jdRefrA, 109.8985138888889, -7.364430555555555, 7.0, useRefraction = true)).toString().padStart(15)}")
    println("Waktu Ashar Madzhab II dengan refraksi                 :${fungsi.dhHMS(sl.ptAshar(jd, 109.8985138888889, -7.364430555555555, 7.0, 2.0, useRefraction = true)).toString().padStart(15)}")
    println("Waktu Dhuha                                            :${fungsi.dhHMS(sl.ptShubuh(jdFixed, 109.8985138888889, -7.364430555555555, 7.0, 4.7)).toString().padStart(15)}")

    val jdSatu = JulianDay().kmJD(
        2026.0,
        1.0,
        1.0,
        tZone = 7.0
    )
    val jdDua = JulianDay().kmJD(
        2029.0,
        12.0,
        31.0,
        tZone = 7.0
    )
    // The difference of the two Julian Days counts whole days: 365 + 365 + 366 + 364 = 1460 from
    // 2026-01-01 to 2029-12-31, so nHari is 1460.
    val nHari = (jdDua - jdSatu).toInt();
    println(line72)
    // The end of this range is printed from jdDua, the same last day the loop below reaches.
    println(
        "Waktu Shalat untuk  " + JulianDay().jdKMF(
            jdSatu,
            7.0,
            "Tanggal"
        ) + " " + JulianDay().jdKMF(
            jdSatu,
            7.0,
            "Bulan"
        ) + " " + JulianDay().jdKMF(
            jdSatu,
            7.0,
            "Tahun"
        ) + " \u2014 " + JulianDay().jdKMF(
            jdDua,
            7.0,
            "Tanggal"
        ) + " " + JulianDay().jdKMF(
            jdDua,
            7.0,
            "Bulan"
        ) + " " + JulianDay().jdKMF(
            jdDua,
            7.0,
            "Tahun"
        )
    )
    print("Kabupaten Wonosobo ")
    // The hemisphere letter passed as sPN differs for the two coordinates, "B" for the longitude
    // and "L" for the latitude.
    println("(\u03bb=" + fungsi.ddDMS(109.8985138888889, sPN = "B") + ", \u03d5=" + fungsi.ddDMS(-7.364430555555555, sPN = "L") + ")")
    println("Tgl Imsak  Shubuh Syuruq Dhuha  Zhuhur Ashar Maghrib  Isya  Bayang Kiblat")

    // The range 0..nHari includes both ends, so with nHari = 1460 the loop prints 1461 rows, the
    // last one for jdDua.
    for (i in 0..nHari) {
        // Adding whole days to jdSatu keeps the same fraction of the day, so every row is computed
        // at the same local time as the first; this jd shadows the single-day value declared
        // above.
        val jd = jdSatu + i
        val jdAsharI = jd
        val jdSyuruq = jd
        val jdGhurub = jd


        // Only the day of the month is taken, so rows of different months show just that number in
        // the first column.
        val KMjd = JulianDay().jdKMF(jd, 7.0, "Tanggal")
        val jdTotal = jd
        val tZh = sl.ptZhuhur(jdTotal, 109.8985138888889, 7.0)
        val tSh = sl.ptShubuh(jdTotal, 109.8985138888889, -7.364430555555555, 7.0, -18.0)
        val tIs = sl.ptIsya(jdTotal, 109.8985138888889, -7.364430555555555, 7.0, -18.0)
        val tSy = sl.ptSyuruq(jdSyuruq, 109.8985138888889, -7.364430555555555, 773.0, 7.0)
        val tGh = sl.ptGhurub(jdGhurub, 109.8985138888889, -7.364430555555555, 773.0, 7.0)
        val tAi = sl.ptAshar(jdAsharI, 109.8985138888889, -7.364430555555555, 7.0)
        val tDh = sl.ptDhuha(jdTotal, 109.8985138888889, -7.364430555555555, 7.0, 4.7)
        val arahKiblat = hk.bayangKiblatHarian(jdTotal, 109.8985138888889, -7.364430555555555, 7.0)

        // Unlike the single-day section, which its heading marks as without ihtiyath, the table
        // shifts times before formatting: 1/30 hour is 2 minutes, so a Zhuhur of 11.70 hours
        // (11:42) prints as 11:44.
        val strZh = fungsi.dhHMS(tZh + 1.0 / 30.0, "HH:MM") // Zhuhur
        val strSh = fungsi.dhHMS(tSh + 1.0 / 30.0, "HH:MM") // Shubuh
        // Imsak is derived from the raw Shubuh, not computed separately: minus 1/6 hour (10
        // minutes) plus 2 minutes, so it lands 8 minutes before the raw Shubuh and 10 minutes
        // before the printed one.
        val strIm = fungsi.dhHMS(tSh - 1.0 / 6.0 + 1.0 / 30.0, "HH:MM") // Imsak
        val strIs = fungsi.dhHMS(tIs + 1.0 / 30.0, "HH:MM") // Isya
        // Syuruq is the only time shifted earlier, by 1/60 hour, which is one minute.
        val strSy = fungsi.dhHMS(tSy - 1.0 / 60.0, "HH:MM") // Syuruq
        val strGh = fungsi.dhHMS(tGh + 1.0 / 30.0, "HH:MM") // Ghurub
        val strAi = fungsi.dhHMS(tAi + 1.0 / 30.0, "HH:MM") // Ashar
        val strDh = fungsi.dhHMS(tDh + 1.0 / 30.0, "HH:MM") // Dhuha
        // The qibla shadow time gets no minute offset and keeps seconds in its format.
        val strKb = fungsi.dhHMS(arahKiblat, "HH:MM:SS") // Kiblat
        print(KMjd.padStart(2))
        // Each "HH:MM" string is 5 characters, so padStart(7) puts two spaces before it; the
        // 8-character kiblat string in padStart(14) gets six.
        print(strIm.padStart(7)) // 🌙 Imsak (muncul paling kiri)
        print(strSh.padStart(7)) // 🌄 Shubuh
        print(strSy.padStart(7)) // 🌅 Syuruq
        print(strDh.padStart(7)) // 🌤️ Dhuha
        print(strZh.padStart(7)) // 🌞 Zhuhur
        print(strAi.padStart(7)) // 🌥️ Ashar
        print(strGh.padStart(7)) // 🌇 Ghurub
        print(strIs.padStart(7)) // 🌙 Isya
        print(strKb.padStart(14)) // 🧭 Bayang Kiblat

        println()

    }

    println(line72)
    // The comparison uses the same date range and offsets as the table above, so the only
    // difference between paired columns is the computation selected by 2.
    println("Perbandingan");
    println(line72)
    println("Tgl Imsak  Shubuh Syuruq Dhuha  Zhuhur Ashar Maghrib  Isya  Bayang Kiblat")

    for (i in 0..nHari) {
        val jd = jdSatu + i
        val jdAsharI = jd
        val jdAsharII = jd
        val jdSyuruq = jd
        val jdGhurub = jd
        val KMjd = JulianDay().jdKMF(jd, 7.0, "Tanggal")

        val tZh = sl.ptZhuhur(jd, 109.8985138888889, 7.0)
        val tSh = sl.ptShubuh(jd, 109.8985138888889, -7.364430555555555, 7.0, -18.0)
        val tIs = sl.ptIsya(jd, 109.8985138888889, -7.364430555555555, 7.0, -18.0)
        val tSy = sl.ptSyuruq(jdSyuruq, 109.8985138888889, -7.364430555555555, 773.0, 7.0)
        val tGh = sl.ptGhurub(jdGhurub, 109.8985138888889, -7.364430555555555, 773.0, 7.0)
        val tAi = sl.ptAshar(jdAsharI, 109.8985138888889, -7.364430555555555, 7.0)
        val tDh = sl.ptDhuha(jd, 109.8985138888889, -7.364430555555555, 7.0, 4.7)
        val arahKiblat = hk.bayangKiblatHarian(jd, 109.8985138888889, -7.364430555555555, 7.0)

        val strZh = fungsi.dhHMS(tZh + 1.0 / 30.0, "HH:MM") // Zhuhur
        val strSh = fungsi.dhHMS(tSh + 1.0 / 30.0, "HH:MM") // Shubuh
        val strIm = fungsi.dhHMS(tSh - 1.0 / 6.0 + 1.0 / 30.0, "HH:MM") // Imsak
        val strIs = fungsi.dhHMS(tIs + 1.0 / 30.0, "HH:MM") // Isya
        val strSy = fungsi.dhHMS(tSy - 1.0 / 60.0, "HH:MM") // Syuruq
        val strGh = fungsi.dhHMS(tGh + 1.0 / 30.0, "HH:MM") // Ghurub
        val strAi = fungsi.dhHMS(tAi + 1.0 / 30.0, "HH:MM") // Ashar
        val strDh = fungsi.dhHMS(tDh + 1.0 / 30.0, "HH:MM") // Dhuha
        val strKb = fungsi.dhHMS(arahKiblat, "HH:MM:SS") // Kiblat

        // The trailing 2, given by name as astroAlgo in the Syuruq, Ghurub, Ashar and kiblat
        // calls, selects the second computation for every column; every other argument matches the
        // default call beside it.
        val tZhII = sl.ptZhuhur(jd, 109.8985138888889, 7.0, 2)
        val tShII = sl.ptShubuh(jd, 109.8985138888889, -7.364430555555555, 7.0, -18.0, 2)
        val tIsII = sl.ptIsya(jd, 109.8985138888889, -7.364430555555555, 7.0, -18.0, 2)
        val tSyII = sl.ptSyuruq(jdSyuruq, 109.8985138888889, -7.364430555555555, 773.0, 7.0, astroAlgo = 2)
        val tGhII = sl.ptGhurub(jdGhurub, 109.8985138888889, -7.364430555555555, 773.0, 7.0, astroAlgo = 2)
        val tAiII = sl.ptAshar(jdAsharII, 109.8985138888889, -7.364430555555555, 7.0, astroAlgo = 2)
        val tDhII = sl.ptDhuha(jd, 109.8985138888889, -7.364430555555555, 7.0, 4.7, 2)
        val arahKiblatII = hk.bayangKiblatHarian(jd, 109.8985138888889, -7.364430555555555, 7.0, astroAlgo = 2)
        val strZhII = fungsi.dhHMS(tZhII + 1.0 / 30.0, "HH:MM") // Zhuhur
        val strShII = fungsi.dhHMS(tShII + 1.0 / 30.0, "HH:MM") // Shubuh
        // Imsak II comes from tShII with the same minus 10 plus 2 minute rule, so it always stays
        // 8 minutes before the raw Shubuh II.
        val strImII = fungsi.dhHMS(tShII - 1.0 / 6.0 + 1.0 / 30.0, "HH:MM") // Imsak
        val strIsII = fungsi.dhHMS(tIsII + 1.0 / 30.0, "HH:MM") // Isya
        val strSyII = fungsi.dhHMS(tSyII - 1.0 / 60.0, "HH:MM") // Syuruq
        val strGhII = fungsi.dhHMS(tGhII + 1.0 / 30.0, "HH:MM") // Ghurub
        val strAiII = fungsi.dhHMS(tAiII + 1.0 / 30.0, "HH:MM") // Ashar
        val strDhII = fungsi.dhHMS(tDhII + 1.0 / 30.0, "HH:MM") // Dhuha
        val strKbII = fungsi.dhHMS(arahKiblatII, "HH:MM:SS") // Kiblat

        // Each row interleaves the two results, first the default value and then its
        // second-computation value, for every column including kiblat.
        print(KMjd.padStart(2))
        print(strIm.padStart(7)) // 🌙 Imsak (muncul paling kiri)
        print(strImII.padStart(7)) // 🌙 Imsak II (di samping Imsak I)
        print(strSh.padStart(7)) // 🌄 Shubuh
        print(strShII.padStart(7)) // 🌄 Shubuh II
        print(strSy.padStart(7)) // 🌅 Syuruq
        print(strSyII.padStart(7)) // 🌅 Syuruq II
        print(strDh.padStart(7)) // 🌤️ Dhuha
        print(strDhII.padStart(7)) // 🌤️ Dhuha II
        print(strZh.padStart(7)) // 🌞 Zhuhur
        print(strZhII.padStart(7)) // 🌞 Zhuhur II
        print(strAi.padStart(7)) // 🌥️ Ashar
        print(strAiII.padStart(7)) // 🌥️ Ashar II
        print(strGh.padStart(7)) // 🌇 Ghurub
        print(strGhII.padStart(7)) // 🌇 Ghurub II
        print(strIs.padStart(7)) // 🌙 Isya
        print(strIsII.padStart(7)) // 🌙 Isya II
        print(strKb.padStart(14)) // 🧭 Bayang Kiblat
        print(strKbII.padStart(14)) // 🧭 Bayang Kiblat II
        println()

    }

}
