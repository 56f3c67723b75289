/*
 * Writes EDUCATION into the shared mode state, which the education label compares against exactly.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SetEducationMode(private val organizationModeRaw: MutableState<String>) {
    operator fun invoke() {
        organizationModeRaw.value = "EDUCATION"
    }
}
