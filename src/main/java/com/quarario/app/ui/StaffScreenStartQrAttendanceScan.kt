package com.quarario.app.ui

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.quarario.app.R
import com.quarario.app.data.AppUserRecord

/**
 * Opens the QR scanner for an attendance admin once there are users to match and the camera may be
 * used; without the permission it asks first and the scanner opens from the answer. A chosen camera
 * the device lacks gives way to the other one.
 */
internal fun StaffScreenStartQrAttendanceScan(
    canManageAttendanceAdmin: Boolean,
    context: Context,
    schoolUsers: List<AppUserRecord>,
    permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    localStatusMessage: MutableState<String?>,
    pendingQrScanLaunch: MutableState<Boolean>,
    hasFrontQrCamera: Boolean,
    hasBackQrCamera: Boolean,
    selectedQrCameraName: MutableState<String>,
    showQrScannerDialog: MutableState<Boolean>
) {
    if (!canManageAttendanceAdmin) return
    if (schoolUsers.isEmpty()) {
        localStatusMessage.value = context.getString(R.string.staff_qr_users_missing)
        return
    }
    if (selectedQrCameraName.value == StaffQrCameraOption.FRONT.name && !hasFrontQrCamera && hasBackQrCamera) {
        selectedQrCameraName.value = StaffQrCameraOption.BACK.name
    } else if (selectedQrCameraName.value == StaffQrCameraOption.BACK.name && !hasBackQrCamera && hasFrontQrCamera) {
        selectedQrCameraName.value = StaffQrCameraOption.FRONT.name
    }
    if (hasCameraPermission(context)) {
        showQrScannerDialog.value = true
    } else {
        pendingQrScanLaunch.value = true
        permissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
    }
}
