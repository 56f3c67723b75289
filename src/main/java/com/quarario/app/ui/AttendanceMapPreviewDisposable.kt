/*
 * Releases a MapView when its DisposableEffect leaves composition, pausing it before destroying
 * it.
 */
package com.quarario.app.ui

import androidx.compose.runtime.DisposableEffectResult
import com.google.android.gms.maps.MapView

class AttendanceMapPreviewDisposable(
    private val mapView: MapView
) : DisposableEffectResult {
    override fun dispose() {
        mapView.onPause()
        mapView.onDestroy()
    }
}
