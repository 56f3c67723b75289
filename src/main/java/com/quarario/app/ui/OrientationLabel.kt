/*
 * Renders a text label for a cocard export orientation, with one string resource for each enum
 * value.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

@Composable
fun orientationLabel(orientation: StaffCocardExportOrientation) {
    // The when is used as an expression, so it must cover every orientation. Adding an enum value
    // stops compilation until a label is added here.
    Text(
        when (orientation) {
            StaffCocardExportOrientation.HORIZONTAL -> stringResource(R.string.staff_cocard_horizontal)
            StaffCocardExportOrientation.VERTICAL -> stringResource(R.string.staff_cocard_vertical)
            StaffCocardExportOrientation.BOTH -> stringResource(R.string.staff_cocard_both)
        }
    )
}
