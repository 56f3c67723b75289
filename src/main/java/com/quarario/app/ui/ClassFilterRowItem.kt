/*
 * Renders the lazy-list item that holds the class filter row. It builds a label list and a value
 * list from the UI state's class options and passes both to ScheduleFilterRow with the current
 * selection. A choice made in the row reaches the view model through SelectedClassSetter.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State

internal class ClassFilterRowItem(
    val viewModel: com.quarario.app.ui.TeachingScheduleViewModel,
    val state: State<com.quarario.app.ui.TeachingScheduleUiState>
) : Function3<androidx.compose.foundation.lazy.LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // When the changed flags pass this mask test and the composer allows skipping, the earlier
        // output is kept and no state is read.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1327212950,
                    changed,
                    -1,
                    "com.quarario.app.ui.TeachingScheduleScreen.<anonymous>.<anonymous>.<anonymous> (TeachingScheduleScreen.kt:261)"
                )
            }
            // Labels and values stay index-aligned: position 0 pairs the leading label with an
            // empty string, and class option i sits at i+1 in both lists. For example, options [X,
            // Y] give values ["", X, Y].
            val list = listOf("Semua kelas") + TeachingScheduleScreenKt.teachingScheduleUi(state).classOptions
            TeachingScheduleScreenKt.ScheduleFilterRow(
                list,
                listOf("") + TeachingScheduleScreenKt.teachingScheduleUi(state).classOptions,
                TeachingScheduleScreenKt.teachingScheduleUi(state).selectedClass,
                SelectedClassSetter(viewModel),
                composer,
                0x48
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
