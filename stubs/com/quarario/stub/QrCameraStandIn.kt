// STAND-IN: the frames of a device's camera. Robolectric's camera delivers no pictures, so the zxing
// scanner's decoder thread never sees one. This stand-in holds a QR code the test made up to a
// scanner: it lays the code out as a camera frame's brightness, decodes it with the decoder the
// scanner was set up with, and hands the result to the scanner's result handler, as its decoder
// thread does on a device. From there on the scanner and the app's callback run as they are. It
// also finds the scanners on screen.
package com.quarario.stub

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import com.google.zxing.DecodeHintType
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.client.android.R
import com.google.zxing.common.BitMatrix
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.CompoundBarcodeView

object QrCameraStandIn {
    /** The scanners in every window on screen (dialogs included). */
    fun scanners(): List<CompoundBarcodeView> {
        val windows = WindowManagerGlobal.getInstance()
        return windows.viewRootNames.mapNotNull { windows.getRootView(it) }.flatMap(::find)
    }

    private fun find(view: View): List<CompoundBarcodeView> = when (view) {
        is CompoundBarcodeView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Shows [code] (dark modules true) to [scanner]'s camera; false when its decoder reads nothing. */
    fun show(scanner: CompoundBarcodeView, code: BitMatrix): Boolean {
        val width = code.width
        val height = code.height
        val frame = ByteArray(width * height) { i -> if (code[i % width, i / width]) 0 else 255.toByte() }
        val source = PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false)
        val result = scanner.barcodeView.decoderFactory.createDecoder(emptyMap<DecodeHintType, Any>()).decode(source) ?: return false
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner.barcodeView) as Handler
        handler.obtainMessage(R.id.zxing_decode_succeeded, BarcodeResult(result, null)).sendToTarget()
        return true
    }
}
