package com.quarario.app.ui

/**
 * Private to this file, so only code in this file can choose a camera.
 */
private enum class StaffQrCameraOption {
    FRONT,
    BACK
}
