/*
 * Renders one lazy-list card for staff attendance: a title and description from string resources,
 * the heatmap, and a row of colour legend entries. The caller's per-date record map and today's
 * date go to AttendanceHeatmap unchanged. The window length comes from the mutable Int state
 * through heatmapWindowDays.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceRecord
import com.quarario.app.data.TeacherAttendanceStatus

import java.time.LocalDate

@Composable
internal fun LazyItemScope.StaffHeatmapCardItem(
    today: LocalDate,
    statusByDate: Map<String, TeacherAttendanceRecord>,
    inlineHeatmapWindowDays: MutableState<Int>
) {
    // A surface-coloured card with 16dp rounded corners, whose contents stack vertically with 12dp
    // padding and 7dp gaps.
    Card(
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        shape = RoundedCornerShape(16.dp)
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                text = stringResource(R.string.staff_attendance_heatmap_title),
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.titleSmall
            )
            Text(
                text = stringResource(R.string.staff_attendance_heatmap_desc),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // The heatmap fills the card width, and its day count is whatever heatmapWindowDays
            // returns for the held state.
            AttendanceHeatmap(
                today = today,
                statusByDate = statusByDate,
                windowDays = heatmapWindowDays(inlineHeatmapWindowDays),
                modifier = Modifier.fillMaxWidth()
            )
            // The legend row uses 10dp gaps and top alignment, so entries whose labels wrap to
            // different heights still line up at their tops.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                // Each entry pairs a status label with a literal colour whose 0xFF alpha byte
                // makes it fully opaque. Only PRESENT, LATE, SICK and LEAVE get entries, so any
                // other TeacherAttendanceStatus has no legend entry here.
                AttendanceLegendItem(stringResource(labelResId(TeacherAttendanceStatus.PRESENT)), Color(0xFF2E7D32))
                AttendanceLegendItem(stringResource(labelResId(TeacherAttendanceStatus.LATE)), Color(0xFFEF6C00))
                AttendanceLegendItem(stringResource(labelResId(TeacherAttendanceStatus.SICK)), Color(0xFFF9A825))
                AttendanceLegendItem(stringResource(labelResId(TeacherAttendanceStatus.LEAVE)), Color(0xFFFBC02D))
            }
        }
    }
}
