/*
 * Creates a fresh MutableState whose initial value is FinanceTab.SCHOOL_HOME on every invoke call.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object CurrentTabInitializer : () -> MutableState<FinanceTab> {
    override fun invoke(): MutableState<FinanceTab> =
        mutableStateOf(FinanceTab.SCHOOL_HOME)
}
