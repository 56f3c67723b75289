/*
 * Callback that only ever sets the shared calendar expanded flag to true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeCalendarExpand(
    private val isExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = true
    }
}
