/*
 * Supplies the prayer schedule toggle icon in the theme primary colour, with its arrow and spoken
 * description following the shared expanded flag.
 */
package com.quarario.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * This icon has no text label beside it, so its content description states the action for
 * accessibility, and it flips together with the arrow.
 */
internal fun HomePrayerScheduleIcon(isExpanded: MutableState<Boolean>): @Composable () -> Unit = {
    Icon(
        imageVector = if (isExpanded.value) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
        contentDescription = if (isExpanded.value) "Tutup jadwal salat" else "Buka jadwal salat",
        tint = MaterialTheme.colorScheme.primary
    )
}
