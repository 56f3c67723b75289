/*
 * Renders the teacher filter item of a lazy list. Each teacher option in the UI state yields a
 * display name and a username, and ScheduleFilterRow shows these with the selected teacher. The
 * row reports a choice back through SelectedTeacherSetter, which passes the String on to the view
 * model.
 */
package com.quarario.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerKt
import androidx.compose.runtime.State

internal class FilterRowsItem(
    val viewModel: com.quarario.app.ui.TeachingScheduleViewModel,
    val state: State<com.quarario.app.ui.TeachingScheduleUiState>
) : Function3<androidx.compose.foundation.lazy.LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // The body is skipped and the previous output reused when the changed flags pass the mask
        // and the composer is skipping.
        if (changed and 0x51 == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventStart(
                    205634207,
                    changed,
                    -1,
                    "com.quarario.app.ui.TeachingScheduleScreen.<anonymous>.<anonymous>.<anonymous> (TeachingScheduleScreen.kt:251)"
                )
            }
            val allTeachersLabel = "Semua guru"
            // Both lists map teacherOptions in the same order, so names and usernames stay
            // index-aligned after the shared leading entry. For example, one option with name Ana
            // and username ana1 gives labels [allTeachersLabel, Ana] and values ["", ana1].
            val list = listOf(allTeachersLabel) + TeachingScheduleScreenKt.teachingScheduleUi(state).teacherOptions.map { it.name }
            val map =
                listOf<String>("") + TeachingScheduleScreenKt.teachingScheduleUi(state).teacherOptions.map { it.username }
            TeachingScheduleScreenKt.ScheduleFilterRow(
                list,
                map,
                TeachingScheduleScreenKt.teachingScheduleUi(state).selectedTeacher,
                SelectedTeacherSetter(viewModel),
                composer,
                0x48
            )
            if (ComposerKt.isTraceInProgress()) {
                ComposerKt.traceEventEnd()
            }
        }
    }
}
