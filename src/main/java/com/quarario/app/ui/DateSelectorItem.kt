/*
 * Renders the date selector as a lazy list item, reading the selected date key from state and
 * sending each date change to the view model's setDate.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class DateSelectorItem(
    private val viewModel: AttendanceViewModel,
    private val selectedDateKeyState: State<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val viewModel = viewModel
        DateSelectorCard(
            selectedDateKey = selectedDateKeyState.value,
            onDateChange = { viewModel.setDate(it) }
        )
    }
}
