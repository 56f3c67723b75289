package com.quarario.app.ui

import androidx.compose.runtime.MutableState

/**
 * Shows 50 more rows in the activity section.
 */
internal class IncreaseSectionLimitAction(
    private val sectionLimit: MutableState<Int>
) : () -> Unit {
    /**
     * Each call raises the limit by 50, for example from 50 to 100.
     */
    override fun invoke() {
        sectionLimit.value += 50
    }
}
