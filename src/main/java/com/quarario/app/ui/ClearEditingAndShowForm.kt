/*
 * A no-argument callback that first clears the schedule being edited to null and then sets the
 * manual-form flag to true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TeachingScheduleEntity

internal class ClearEditingAndShowForm(
    private val editing: MutableState<TeachingScheduleEntity?>,
    private val showManualForm: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        setEditing(editing, null)
        setShowManualForm(showManualForm, true)
    }
}
