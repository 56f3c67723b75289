/*
 * Returns the factory that creates the QR scanner view. It applies camera settings for the chosen
 * camera and limits decoding to QR codes. It then starts continuous decoding and resumes the view.
 * Finally it publishes the view into shared state.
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
internal fun QrCameraViewFactory(
    selectedCamera: StaffQrCameraOption,
    barcodeCallback: BarcodeCallback,
    scannerView: MutableState<CompoundBarcodeView?>,
): (Context) -> CompoundBarcodeView {
    return { androidContext ->
        CompoundBarcodeView(androidContext).apply {
            cameraSettings = buildQrCameraSettings(resolveRequestedCameraId(androidContext, selectedCamera))
            decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
            decodeContinuous(barcodeCallback)
            // Scanning is running before the view is handed back to the caller.
            resume()
            // The view is stored so QrScannerDisposable can pause this same instance on disposal.
            scannerView.value = this
        }
    }
}
