/*
 * Factory that returns a new prayer schedule expanded flag, collapsed by default.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val HomePrayerScheduleIsExpandedInit: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
