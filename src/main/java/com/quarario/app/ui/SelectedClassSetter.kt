/*
 * Adapts setSelectedClass into a String callback, forwarding each value unchanged.
 */
package com.quarario.app.ui

internal class SelectedClassSetter(private val viewModel: com.quarario.app.ui.TeachingScheduleViewModel) :
    Function1<String, Unit> {
    override fun invoke(className: String) {
        viewModel.setSelectedClass(className)
    }
}
