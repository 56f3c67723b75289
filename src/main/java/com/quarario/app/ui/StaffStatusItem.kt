/*
 * Shows the staff status notice with the resolved message, or a string-resource fallback when that
 * message is null or blank, and adds a remembered mark-as-read callback.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.quarario.app.R

import kotlin.text.isNullOrBlank

@Composable
internal fun LazyItemScope.StaffStatusItem(
    resolvedStaffMessage: String?,
    currentUserName: String,
    localStatusMessage: MutableState<String?>,
    onClearAttendanceStatusMessage: () -> Unit,
    latestCapturedPhoto: MutableState<String>
) {
    StaffStatusNotice(
        statusMessage = resolvedStaffMessage.takeIf { !it.isNullOrBlank() } ?: stringResource(R.string.staff_attendance_photo_ready),
        statusUserName = currentUserName,
        statusPhoto = readLatestCapturedPhoto(latestCapturedPhoto),
        onMarkStatusRead = remember(localStatusMessage, onClearAttendanceStatusMessage) {
            {
                // The lambda is remembered per pair of inputs, so it stays the same across
                // recompositions. It passes null to setLocalStatusMessage and then calls the
                // caller's clear hook.
                setLocalStatusMessage(localStatusMessage, null)
                onClearAttendanceStatusMessage()
            }
        }
    )
}
