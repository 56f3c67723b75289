/*
 * Switches the slip period mode to range, so saving uses the start and end dates and keys the slip
 * by its start date.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectRangePeriodAction(
    private val periodModeState: MutableState<SlipPeriodMode>
) : Function0<Unit> {
    override fun invoke() {
        setPeriodMode(this.periodModeState, SlipPeriodMode.RANGE)
    }
}
