/*
 * Captures every argument of StaffScreenStartQrAttendanceScan so that starting the scan can be
 * passed wherever a () -> Unit click handler is expected.
 */
package com.quarario.app.ui

/**
 * Each invoke forwards the values captured at construction, matched by name. The Boolean flags
 * stay as they were when the action was built, while the MutableState holders are shared with the
 * caller, so values read through them are current at click time.
 */
internal class StartQrAttendanceScanAction(private val canManageAttendanceAdmin: Boolean, private val context: android.content.Context, private val schoolUsers: List<com.quarario.app.data.AppUserRecord>, private val permissionLauncher: androidx.activity.compose.ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, private val localStatusMessage: androidx.compose.runtime.MutableState<String?>, private val pendingQrScanLaunch: androidx.compose.runtime.MutableState<Boolean>, private val hasFrontQrCamera: Boolean, private val hasBackQrCamera: Boolean, private val selectedQrCameraName: androidx.compose.runtime.MutableState<String>, private val showQrScannerDialog: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit { override fun invoke() = StaffScreenStartQrAttendanceScan(canManageAttendanceAdmin = canManageAttendanceAdmin, context = context, schoolUsers = schoolUsers, permissionLauncher = permissionLauncher, localStatusMessage = localStatusMessage, pendingQrScanLaunch = pendingQrScanLaunch, hasFrontQrCamera = hasFrontQrCamera, hasBackQrCamera = hasBackQrCamera, selectedQrCameraName = selectedQrCameraName, showQrScannerDialog = showQrScannerDialog) }
