package com.quarario.app.ui

import android.content.Context
import android.hardware.Camera
import com.journeyapps.barcodescanner.camera.CameraSettings

/** The scanner's camera settings: only the camera to open differs from the library's defaults. */
internal fun buildQrCameraSettings(cameraId: Int): CameraSettings = CameraSettings().apply {
    requestedCameraId = cameraId
}

/**
 * The id of the first camera facing the chosen way, or -1 (the library then opens the first back
 * camera) when the device has none.
 */
@Suppress("DEPRECATION", "UNUSED_PARAMETER")
internal fun resolveRequestedCameraId(context: Context, option: StaffQrCameraOption): Int {
    val facing = if (option == StaffQrCameraOption.FRONT) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
    val info = Camera.CameraInfo()
    return (0 until Camera.getNumberOfCameras()).firstOrNull { id -> Camera.getCameraInfo(id, info); info.facing == facing } ?: -1
}
