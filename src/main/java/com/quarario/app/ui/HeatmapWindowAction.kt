/*
 * Builds a callback that stores the given day count as the heatmap window each time it runs.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

fun heatmapWindowAction(
    days: Int,
    inlineHeatmapWindowDays: MutableState<Int>
): () -> Unit =
    {
        inlineHeatmapWindowDays.value = days
    }
