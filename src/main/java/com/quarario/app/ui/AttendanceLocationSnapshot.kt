/*
 * Holds a latitude/longitude pair with a text label for an attendance location.
 */
package com.quarario.app.ui

data class AttendanceLocationSnapshot(
    val latitude: Double,
    val longitude: Double,
    val label: String
)
