/*
 * Shows a text label, choosing one of two string resources depending on whether the cocard entry
 * is checked.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

@Composable
fun cocardSelectedLabel(checked: Boolean) {
    Text(
        if (checked) stringResource(R.string.staff_cocard_selected) else stringResource(R.string.staff_cocard_select)
    )
}
