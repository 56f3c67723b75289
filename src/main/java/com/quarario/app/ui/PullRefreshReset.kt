/*
 * Waits 900 milliseconds, then clears the given flag; cancelling during the delay leaves it true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun resetTabRefreshing(isTabRefreshing: MutableState<Boolean>) {
    delay(900)
    isTabRefreshing.value = false
}
