/*
 * Callback that flips the shared prayer schedule expanded flag and does nothing else.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomePrayerScheduleToggle(
    private val isExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
    }
}
