/*
 * Renders the help entry of a lazy settings list as a section titled "Bantuan", with a
 * SettingsScreenHelpSection as its body. The item holds no state of its own. On each composition
 * it passes its update callback and dialog state straight into a new section body.
 * composableLambda files that body under a fixed key, so the composer can keep the same lambda
 * across recompositions and swap in the fresh body.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class SettingsScreenHelpItem(
    private val onCheckAppUpdate: () -> Unit,
    private val dialogDelegate: MutableState<String?>
) : (LazyItemScope, Composer, Int) -> Unit {
    override fun invoke(
        thisItem: LazyItemScope,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        var `$changed` = `$changed`
        // Nothing changed and the composer allows skipping: reuse the previous output
        if ((`$changed` and 81) == 16 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            // Trace events are emitted only while a trace is being recorded; this start pairs with
            // the end after the section is drawn.
            if (isTraceInProgress()) {
                traceEventStart(
                    1564075824,
                    `$changed`,
                    -1,
                    "com.quarario.app.ui.SettingsScreen.<anonymous>.<anonymous>.<anonymous> (SettingsScreen.kt:239)"
                )
            }
            // The title is fixed text rather than a string resource, unlike the update row inside
            // the section.
            SettingsSection(
                title = "Bantuan",
                `$composer` = `$composer`,
                `$changed` = 54,
                content = composableLambda(
                    `$composer`,
                    279700298,
                    true,
                    SettingsScreenHelpSection(onCheckAppUpdate = this.onCheckAppUpdate, dialogDelegate = this.dialogDelegate)
                )
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
