/*
 * Renders the view-mode selector item of a lazy list. It shows the UI state's current view mode
 * and passes canViewAll through to ScheduleViewSelector. The mode the user picks goes back to the
 * view model via ViewModeSetter.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State

internal class ViewSelectorItem(
    private val canViewAll: Boolean,
    private val viewModel: com.quarario.app.ui.TeachingScheduleViewModel,
    private val state: State<com.quarario.app.ui.TeachingScheduleUiState>
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // The selector is skipped and its prior output kept when the changed flags pass the mask
        // and the composer is skipping.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    705399419,
                    changed,
                    -1,
                    "com.quarario.app.ui.TeachingScheduleScreen.<anonymous>.<anonymous>.<anonymous> (TeachingScheduleScreen.kt:247)"
                )
            }
            // A new ViewModeSetter is built on every run of this body, and each one forwards the
            // selected mode to setViewMode.
            TeachingScheduleScreenKt.ScheduleViewSelector(
                TeachingScheduleScreenKt.teachingScheduleUi(state).viewMode,
                canViewAll,
                ViewModeSetter(viewModel),
                composer,
                0
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
