/*
 * Returns a click action that reports the front camera to the camera-selection callback.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable

@Composable
internal fun FrontCameraSelected(
    onCameraSelected: (StaffQrCameraOption) -> Unit,
): () -> Unit = {
    onCameraSelected(StaffQrCameraOption.FRONT)
}
