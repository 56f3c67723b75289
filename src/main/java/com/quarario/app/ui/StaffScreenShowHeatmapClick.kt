/*
 * A click handler that turns the inline heatmap on by setting the shared flag to true. Later
 * clicks leave it true.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class StaffScreenShowHeatmapClick(private val showInlineHeatmap: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        var showInlineHeatmap by showInlineHeatmap
        showInlineHeatmap = true
    }
    }
