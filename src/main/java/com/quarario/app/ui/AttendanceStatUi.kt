/*
 * Groups five integer attendance counts into one immutable value for display.
 */
package com.quarario.app.ui

data class AttendanceStatUi(
    val masuk: Int,
    val pulang: Int,
    val kegiatan: Int,
    val onTime: Int,
    val telat: Int
)
