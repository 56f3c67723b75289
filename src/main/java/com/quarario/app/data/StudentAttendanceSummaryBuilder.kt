/*
 * Builds an attendance summary for one fixed class and date key.
 */
package com.quarario.app.data

private class StudentAttendanceSummaryBuilder(
    private val normalizedClass: String,
    private val normalizedDateKey: String,
) {
    /**
     * Passes values to the constructor by position as hadir, sakit, izin, alfa, which differs from
     * this parameter order.
     */
    suspend operator fun invoke(hadir: Int, izin: Int, sakit: Int, alfa: Int): StudentAttendanceSummary =
        StudentAttendanceSummary(
            normalizedClass,
            normalizedDateKey,
            hadir,
            sakit,
            izin,
            alfa,
        )
}
