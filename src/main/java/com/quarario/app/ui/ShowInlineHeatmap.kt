/*
 * Supplies new snapshot-backed Boolean state, false by default; repeated calls never share it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ShowInlineHeatmap : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean>  = mutableStateOf(false)
}
