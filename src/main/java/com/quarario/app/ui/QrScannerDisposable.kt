/*
 * Pauses whichever scanner view is stored in shared state when this composable leaves composition.
 */
package com.quarario.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import com.journeyapps.barcodescanner.CompoundBarcodeView

@Composable
internal fun QrScannerDisposable(
    scannerView: MutableState<CompoundBarcodeView?>,
) {
    // Keyed on Unit, so the effect is registered once and runs only on leaving.
    DisposableEffect(Unit) {
        onDispose {
            scannerView.value?.pause()
        }
    }
}
