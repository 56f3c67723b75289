/*
 * Renders an icon button that opens the staff dropdown, with a shared composable lambda as its
 * content.
 */
package com.quarario.app.ui

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class StaffDropdownIconButton(
    private val staffDropdownExpanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        // Remembered without keys, so every recomposition reuses one lambda that sets the dropdown
        // state to true.
        val onClick: () -> Unit = remember {
            { setStaffDropdownExpanded(staffDropdownExpanded, true) }
        }
        IconButton(
            onClick = onClick,
            content = ComposableSingletons_SalaryDashboardScreenKt.lambda_15
        )
    }
}
