/*
 * Draws a navigation tab's text label by resolving tab.labelResId through stringResource, so the
 * text follows the current resource configuration. It skips recomposition when the change flags
 * show nothing new and the composer is skipping.
 */
package com.quarario.app.ui

import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.ui.res.StringResources_androidKt
import androidx.compose.ui.text.style.TextOverflow

internal class FinanceTabLabel(
    private val tab: FinanceTab,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        if (changed and 11 == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventStart(-926691551, changed, -1, "com.quarario.app.ui.FinanceApp.<anonymous>.<anonymous>.<anonymous>.<anonymous> (FinanceApp.kt:1373)")
            // The label is limited to a single line and ends in an ellipsis instead of wrapping
            // when it is too long for the item.
            TextKt.Text__4IGK_g(
                StringResources_androidKt.stringResource(tab.labelResId, composer, 0),
                null,
                0L,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                TextOverflow.Ellipsis,
                false,
                1,
                0,
                null,
                null,
                composer,
                0,
                3120,
                120830,
            )
            if (ComposerKt.isTraceInProgress()) ComposerKt.traceEventEnd()
        }
    }
}
