/*
 * Counts attendance in four categories, each starting at zero so an empty summary needs no
 * arguments.
 */
package com.quarario.app.ui

data class KbmSummaryUi(
    val hadir: Int = 0,
    val sakit: Int = 0,
    val izin: Int = 0,
    val alpa: Int = 0,
)
