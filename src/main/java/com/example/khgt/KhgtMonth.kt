/*
 * One table month: year, month number, start value and length in days.
 */
package com.example.khgt

data class KhgtMonth(
    val year: Int,
    val month: Int,
    val jdStart: Double,
    val totalDays: Int
)
