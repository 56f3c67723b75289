/*
 * Adapts setViewMode into a ScheduleViewMode callback, passing each mode unchanged.
 */
package com.quarario.app.ui

internal class ViewModeSetter(private val viewModel: com.quarario.app.ui.TeachingScheduleViewModel) :
    Function1<ScheduleViewMode, Unit> {
    override fun invoke(mode: ScheduleViewMode) {
        viewModel.setViewMode(mode)
    }
}
