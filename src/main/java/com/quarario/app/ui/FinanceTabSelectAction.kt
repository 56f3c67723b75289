/*
 * Callback that makes the given tab current by writing it into the shared currentTab state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class FinanceTabSelectAction(
    private val tab: FinanceTab,
    private val currentTab: MutableState<FinanceTab>,
) : () -> Unit {
    override fun invoke() {
        currentTab.value = tab
    }
}
