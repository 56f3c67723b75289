/*
 * Returns the update step for an existing scanner view. It reapplies settings for the selected
 * camera and the QR-only decoder. It then restarts continuous decoding with the current callback
 * and stores the view again.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.CompoundBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

@Composable
internal fun QrViewSetup(
    context: Context,
    selectedCamera: StaffQrCameraOption,
    barcodeCallback: BarcodeCallback,
    scannerView: MutableState<CompoundBarcodeView?>,
): (CompoundBarcodeView) -> Unit {
    return { view ->
        val requestedCameraId = resolveRequestedCameraId(context, selectedCamera)
        // The view is paused before its settings change and resumed only afterwards, so
        // reconfiguration happens while scanning is stopped.
        view.pause()
        view.cameraSettings = buildQrCameraSettings(requestedCameraId)
        view.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        view.decodeContinuous(barcodeCallback)
        view.resume()
        // The view is re-stored so the disposal pause targets it.
        scannerView.value = view
    }
}
