/*
 * Renders the hero card item of a lazy list by passing the UI state's allSchedules list and the
 * current username to ScheduleHeroCard.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State

internal class HeroCardItem(val currentUsername: String, val state: State<TeachingScheduleUiState>) :
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // If the changed flags pass the mask and the composer is skipping, the group is skipped
        // and the earlier card is kept.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    1729007812,
                    changed,
                    -1,
                    "com.quarario.app.ui.TeachingScheduleScreen.<anonymous>.<anonymous>.<anonymous> (TeachingScheduleScreen.kt:244)"
                )
            }
            // allSchedules is fetched through teachingScheduleUi(state) each time this body runs,
            // not cached in a field.
            TeachingScheduleScreenKt.ScheduleHeroCard(
                TeachingScheduleScreenKt.teachingScheduleUi(state).allSchedules,
                currentUsername,
                composer,
                8
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
