/*
 * Creates a new String MutableState holding "MONTH" as its starting value on every invoke.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ReportPeriodModeInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> =
        mutableStateOf("MONTH")
}
