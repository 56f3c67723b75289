/*
 * Emits one navigation bar item per tab in list order and marks the item equal to currentTab as
 * selected. Each item's click is a remembered action that writes its tab into currentTab, and that
 * write recomposes this row.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaKt

internal class FinanceNavigationBarItems(
    private val tabs: List<FinanceTab>,
    private val currentTab: MutableState<FinanceTab>,
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        var dirty = changed
        // When the caller passed no change bits for rowScope, asks the composer and adds 4 if the
        // scope changed or 2 if it did not; for example, changed=0 with an unchanged scope gives
        // dirty=2.
        if (changed and 14 == 0) {
            dirty = dirty or (if (composer.changed(rowScope)) 4 else 2)
        }
        // Skips only when the masked flags equal 18 and the composer is skipping; with dirty=2 the
        // masked value is 2, so the items are recomposed.
        if (dirty and 91 != 18 || !composer.skipping) {
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(370527113, dirty, -1, "com.quarario.app.ui.FinanceApp.<anonymous>.<anonymous> (FinanceApp.kt:1367)")
            val tabState = currentTab
            for (tab in tabs) {
                val selected = tabState.value == tab
                composer.startReplaceableGroup(-2113371242)
                // Each item's click callback is rebuilt only when the state object or the tab
                // differs from the previous pass at the same loop position, so reordering tabs
                // rebuilds the callbacks.
                val actionChanged = composer.changed(tabState) or composer.changed(tab)
                var rememberedAction = composer.rememberedValue()
                if (actionChanged || rememberedAction == Composer.Empty) {
                    rememberedAction = FinanceTabSelectAction(tab, tabState)
                    composer.updateRememberedValue(rememberedAction)
                }
                val selectAction = rememberedAction as () -> Unit
                composer.endReplaceableGroup()
                val iconContent = ComposableLambdaKt.composableLambda(composer, -2108631586, true, FinanceTabIcon(tab))
                val labelContent = ComposableLambdaKt.composableLambda(composer, -926691551, true, FinanceTabLabel(tab))
                // Forwards rowScope's change bits from dirty to the item together with the
                // selection flag, the click callback, and the icon and label lambdas for this tab.
                NavigationBarKt.NavigationBarItem(
                    rowScope,
                    selected,
                    selectAction,
                    iconContent,
                    null,
                    false,
                    labelContent,
                    false,
                    null,
                    null,
                    composer,
                    (dirty and 14) or 1575936,
                    472,
                )
            }
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
        } else {
            composer.skipToGroupEnd()
        }
    }
}
