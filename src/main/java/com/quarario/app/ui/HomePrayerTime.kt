/*
 * Pairs a name with a time string, visible only within this module.
 */
package com.quarario.app.ui

internal data class HomePrayerTime(
    val name: String,
    val time: String
)
