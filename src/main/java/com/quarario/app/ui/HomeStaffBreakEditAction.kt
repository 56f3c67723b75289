/*
 * Callback that writes the bound schedule into shared Compose state as the edit target; anything
 * reading that state recomposes.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.StaffBreakSchedule

internal class HomeStaffBreakEditAction(
    private val schedule: StaffBreakSchedule,
    private val editTarget: MutableState<StaffBreakSchedule?>
) : () -> Unit {
    override fun invoke() {
        editTarget.value = schedule
    }
}
