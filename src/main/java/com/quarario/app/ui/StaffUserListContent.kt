/*
 * Fills a lazy list with one clickable row per record, in list order. Every row shares one
 * username state: a click writes that row's username into it, and each row compares its own
 * username against it to choose its background, font weight and check icon. Because of this, a
 * click moves the highlight to the clicked row.
 */
package com.quarario.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.quarario.app.data.TeacherAttendanceRecord

internal class StaffUserListContent(
    private val adminUserOptions: List<TeacherAttendanceRecord>,
    private val adminSelectedUsername: MutableState<String>
) : (LazyListScope) -> Unit {
  override fun invoke(lazyListScope: LazyListScope) {
    val items = adminUserOptions
    val contentType = NullItemKey
    // Built once per call and reused for every row, so all rows share one state.
    val itemContent = StaffUserListItemContent(adminSelectedUsername)
    // A null key lets the list key rows by position; NullItemKey gives every row the same content
    // type.
    lazyListScope.items(items, null, contentType) { itemContent.invoke(this, it) }
  }
}

private class StaffUserListItemContent(
    private val adminSelectedUsername: MutableState<String>
) : @Composable (LazyItemScope, TeacherAttendanceRecord) -> Unit {
  @Composable
  override fun invoke(lazyItemScope: LazyItemScope, record: TeacherAttendanceRecord) {
    // The selected user is matched case-insensitively.
    val selected = record.teacherUsername.equals(adminSelectedUsername.value, ignoreCase = true)
    // Kept across recompositions until the state object or record changes; a click stores this
    // record's exact username casing.
    val onClick = remember(adminSelectedUsername, record) {
      { adminSelectedUsername.value = record.teacherUsername }
    }
    // Clip comes before background so the fill follows the rounded corners, and clickable comes
    // before padding so the padded area is tappable too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(
                if (selected) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f)
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
      Column(modifier = Modifier.weight(1f)) {
        // A blank name, such as " ", falls back to the username, which then shows on both lines.
        Text(
            text = if (record.teacherName.isBlank()) record.teacherUsername else record.teacherName,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = record.teacherUsername,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
      }
      if (selected) {
        // Shown only on the selected row; a null description marks it as decorative for
        // accessibility services.
        Icon(
            imageVector = Icons.Rounded.CheckCircle,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
      }
    }
  }
}
