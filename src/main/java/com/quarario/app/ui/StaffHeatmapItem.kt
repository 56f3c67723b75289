/*
 * Shows the heatmap card as a lazy-list item with rounded corners and the theme surface colour. It
 * passes today's date and the per-date attendance records to HeatmapCardContent.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.quarario.app.data.TeacherAttendanceRecord
import java.time.LocalDate

/**
 * Renders the attendance heatmap card once the heatmap data has finished loading.
 */
@Composable
internal fun LazyItemScope.StaffHeatmapItem(
    isHeatmapLoading: Boolean,
    today: LocalDate,
    statusByDate: Map<String, TeacherAttendanceRecord>,
) {
    // While loading, nothing is emitted, so the item has no placeholder and takes no space.
    if (!isHeatmapLoading) {
        Card(
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        ) {
            HeatmapCardContent(today, statusByDate)
        }
    }
}
