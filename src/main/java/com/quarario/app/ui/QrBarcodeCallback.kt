/*
 * Wraps a string handler as a scanner callback that forwards trimmed, non-blank decoded text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

@Composable
internal fun QrBarcodeCallback(
    onQrDetected: (String) -> Unit,
): BarcodeCallback {
    // Keyed on onQrDetected, so the same callback instance survives recomposition until the
    // handler changes.
    return remember(onQrDetected) {
        BarcodeCallback { result: BarcodeResult? ->
            val text = result?.text?.trim().orEmpty()
            // Null results and blank text never reach the handler.
            if (text.isNotBlank()) {
                onQrDetected(text)
            }
        }
    }
}
