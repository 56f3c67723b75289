/*
 * Shows a text label from a string resource that is formatted with the given day count.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

@Composable
fun heatmapDaysLabel(days: Int) {
    Text(stringResource(R.string.staff_heatmap_days, days))
}
