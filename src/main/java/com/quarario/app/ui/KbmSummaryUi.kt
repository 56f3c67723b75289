package com.quarario.app.ui

/**
 * All four counts default to zero, so KbmSummaryUi() is empty.
 */
data class KbmSummaryUi(
    val h: Int = 0,
    val s: Int = 0,
    val i: Int = 0,
    val a: Int = 0,
)
