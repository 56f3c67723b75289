/*
 * Adds the staff dashboard header to a lazy list as a single item. The header gets display data
 * plus a callback that only sets the flag showing the attendance input dialog.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

fun LazyListScope.staffDashboardItem(
    currentUserName: String,
    roleLabel: String,
    organizationName: String,
    schoolId: String,
    staffTodayLabel: String,
    isAttendanceSubmitting: Boolean,
    currentUsername: String,
    showAttendanceInputDialog: MutableState<Boolean>,
    latestCapturedPhoto: MutableState<String>
) {
    // The photo path state is read inside the item content, so the header recomposes when a new
    // path is stored.
    item {
        // A blank organization name falls back to schoolId. Attendance can change only while
        // nothing is submitting and the username isn't blank.
        StaffDashboardHeader(
            currentUserName = currentUserName,
            roleLabel = roleLabel,
            organizationName = organizationName.ifBlank { schoolId },
            schoolId = schoolId,
            staffTodayLabel = staffTodayLabel,
            photoPath = latestCapturedPhoto.value,
            canChangeAttendance = !isAttendanceSubmitting && currentUsername.isNotBlank(),
            onChangeAttendance = {
                showAttendanceInputDialog.value = true
            }
        )
    }
}
