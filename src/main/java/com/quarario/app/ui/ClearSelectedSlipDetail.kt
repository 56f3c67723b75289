/*
 * When invoked as a no-argument callback, it sets the shared selected-slip state to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class ClearSelectedSlipDetail(
    private val selectedSlipDetail: MutableState<StaffSlipUi?>
) : () -> Unit {
    override fun invoke() {
        selectedSlipDetail.value = null
    }
}
