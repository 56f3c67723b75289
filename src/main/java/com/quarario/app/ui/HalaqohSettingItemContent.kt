/*
 * Wraps HalaqohSettingCardContent in a Card whose container color is the theme's surface color.
 * The students list is passed through unchanged so it can be shown as a lazy-list item.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.HalaqohSettingItemContent(students: List<String>) {
    Card(
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        )
    ) {
        HalaqohSettingCardContent(students)
    }
}
