/*
 * Writes BUSINESS into the shared mode state, which the business label compares against exactly.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SetBusinessMode(private val organizationModeRaw: MutableState<String>) {
    operator fun invoke() {
        organizationModeRaw.value = "BUSINESS"
    }
}
