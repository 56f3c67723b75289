/*
 * Draws a navigation tab's icon from tab.icon with no content description. It skips when the
 * change flags show nothing new and the composer may skip, and it serves as the icon slot of each
 * navigation bar item.
 */
package com.quarario.app.ui

import androidx.compose.material3.IconKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt

internal class FinanceTabIcon(
    private val tab: FinanceTab,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 11 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-2108631586, changed, -1, "com.quarario.app.ui.FinanceApp.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FinanceApp.kt:1371)")
            IconKt.Icon_ww6aTOc(tab.icon, null, null, 0L, composer, 48, 12)
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
        }
    }
}
