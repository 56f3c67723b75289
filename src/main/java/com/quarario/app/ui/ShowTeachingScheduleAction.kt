/*
 * Sets the shared flag that shows the teaching schedule screen. Nothing in this class ever sets it
 * back to false.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class ShowTeachingScheduleAction(
    private val showTeachingScheduleScreenDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showTeachingScheduleScreenDelegate.value = true
    }
}
