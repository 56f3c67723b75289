/*
 * Adapts setSelectedTeacher into a String callback, forwarding each value unchanged.
 */
package com.quarario.app.ui

internal class SelectedTeacherSetter(private val viewModel: com.quarario.app.ui.TeachingScheduleViewModel) :
    Function1<String, Unit> {
    override fun invoke(username: String) {
        viewModel.setSelectedTeacher(username)
    }
}
