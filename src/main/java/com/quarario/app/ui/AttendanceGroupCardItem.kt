/*
 * Renders the list entry at a given index as a translucent card that shows one group's attendance
 * content.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.quarario.app.data.HalaqohGroupUi

class AttendanceGroupCardItem(private val items: List<Any?>) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The entry must be a HalaqohGroupUi; any other type makes this cast throw, and so does an
        // index outside the list.
        val group = items[index] as HalaqohGroupUi
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
            )
        ) {
            AttendanceGroupCardContent(group = group)
        }
    }
}
