/*
 * Adapts setSelectedDay into an Int callback, passing each day straight through.
 */
package com.quarario.app.ui

internal class SelectedDaySetter(private val viewModel: com.quarario.app.ui.TeachingScheduleViewModel) :
    Function1<Int, Unit> {
    override fun invoke(day: Int) {
        viewModel.setSelectedDay(day)
    }
}
