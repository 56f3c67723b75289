/*
 * Value-based key combining date, kelas, subject and period; the data class supplies equals and
 * hashCode.
 */
package com.quarario.app.ui

internal data class FilterKey(
    val date: String,
    val kelas: String,
    val subject: String,
    val period: Int
)
