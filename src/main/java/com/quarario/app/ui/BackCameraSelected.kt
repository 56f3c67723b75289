/*
 * Returns a click action that reports the back camera to the camera-selection callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun BackCameraSelected(
    onCameraSelected: (StaffQrCameraOption) -> Unit,
): () -> Unit = {
    onCameraSelected(StaffQrCameraOption.BACK)
}
