/*
 * Click callback that inverts the showAllCheckedOutToday flag, so two invocations restore its
 * starting value.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class ToggleShowAllCheckedOut(
    private val showAllCheckedOutToday: MutableState<Boolean>
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        showAllCheckedOutToday.value = !showAllCheckedOutToday.value
    }
}
