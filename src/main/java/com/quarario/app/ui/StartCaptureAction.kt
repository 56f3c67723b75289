/*
 * Builds the action that starts photo capture for an attendance entry. Check-in clears any
 * activity kind and note and goes straight to capture. Every other type first needs a non-blank
 * note, and ACTIVITY also needs an activity kind; otherwise a message is shown and nothing
 * launches. When camera permission is missing, status, type and note go into pending state before
 * the permission request launches. Otherwise the camera launcher starts.
 */
package com.quarario.app.ui

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.TeacherAttendanceStatus
import com.quarario.app.data.TeacherAttendanceType

@Composable
internal fun StartCaptureAction(
    context: Context,
    selectedStatus: TeacherAttendanceStatus,
    selectedAttendanceType: TeacherAttendanceType,
    cameraLauncher: ManagedActivityResultLauncher<Void?, Bitmap?>,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    selectedActivityKind: MutableState<String>,
    activityNote: MutableState<String>,
    localStatusMessage: MutableState<String?>,
    pendingStatusName: MutableState<String>,
    pendingAttendanceTypeName: MutableState<String>,
    pendingActivityNote: MutableState<String>,
    showAttendanceInputDialog: MutableState<Boolean>,
): () -> Unit {
    return {
        // The body is a local lambda run at once; each call reads the current state values.
        val action = {
            if (selectedAttendanceType == TeacherAttendanceType.CHECK_IN) {
                // Check-in carries no activity kind or note, so both are reset first.
                selectedActivityKind.value = ""
                activityNote.value = ""
                showAttendanceInputDialog.value = false
                if (!hasCameraPermission(context)) {
                    pendingStatusName.value = selectedStatus.name
                    pendingAttendanceTypeName.value = selectedAttendanceType.name
                    // The pending note is empty for check-in, matching the reset note.
                    pendingActivityNote.value = ""
                    permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                } else {
                    // The launcher takes no input, hence null.
                    cameraLauncher.launch(null)
                }
            } else {
                // The note is trimmed once, and that trimmed text is what gets saved as pending.
                val noteForAction = activityNote.value.trim()
                when {
                    // Checks run in order, so a missing kind wins over a missing note: ACTIVITY
                    // with kind " " and note "x" only sets the kind message.
                    selectedAttendanceType == TeacherAttendanceType.ACTIVITY &&
                        selectedActivityKind.value.trim().isBlank() -> {
                        localStatusMessage.value = "Sila pilih activity kind."
                    }
                    // This check covers every non-check-in type, ACTIVITY included.
                    noteForAction.isBlank() -> {
                        localStatusMessage.value = context.getString(R.string.attendance_activity_action_note_required)
                    }
                    !hasCameraPermission(context) -> {
                        // Remember the request so capture can resume once permission is granted.
                        pendingStatusName.value = selectedStatus.name
                        pendingAttendanceTypeName.value = selectedAttendanceType.name
                        pendingActivityNote.value = noteForAction
                        // The input dialog closes before the permission prompt, just as it does
                        // before a direct launch.
                        showAttendanceInputDialog.value = false
                        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                    else -> {
                        showAttendanceInputDialog.value = false
                        cameraLauncher.launch(null)
                    }
                }
            }
        }
        action()
    }
}
