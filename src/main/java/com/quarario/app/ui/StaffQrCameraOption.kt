package com.quarario.app.ui

/**
 * The two cameras the QR scanner can open.
 */
internal enum class StaffQrCameraOption {
    FRONT,
    BACK
}
