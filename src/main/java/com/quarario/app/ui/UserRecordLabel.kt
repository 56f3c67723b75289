/*
 * Shows the record's name as a single Text, falling back to its username when the name is empty or
 * only whitespace.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.quarario.app.data.TeacherAttendanceRecord

internal class UserRecordLabel(
    private val userRecord: TeacherAttendanceRecord
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    val teacherName = userRecord.teacherName
    val label = if (teacherName.isBlank()) userRecord.teacherUsername else teacherName
    Text(
        text = label
    )
  }
}
