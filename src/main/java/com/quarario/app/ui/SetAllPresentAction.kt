/*
 * No-argument callback that calls viewModel.setAllPresent each time it runs.
 */
package com.quarario.app.ui

internal class SetAllPresentAction(
    private val viewModel: AttendanceViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.setAllPresent()
    }
}
