/*
 * Renders the list entry at a given index as a translucent card that shows one tahfidz setoran
 * record.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.quarario.app.data.TahfidzSetoranEntity

class AttendanceTahfidzCardItem(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry must be a TahfidzSetoranEntity; any other type makes this cast throw, and so
        // does an index outside the list.
        val setoran = items[index] as TahfidzSetoranEntity
        // The container is surfaceVariant at 35% opacity, matching the group and session cards.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
            )
        ) {
            AttendanceTahfidzCardContent(setoran = setoran)
        }
    }
}
