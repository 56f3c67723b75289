/*
 * Content for a text button that labels the checked-out-today toggle. The label reads
 * showAllCheckedOutToday, so flipping that state recomposes it: true shows the hide text, false
 * shows the view-all text with the number of checked-out users.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import com.quarario.app.R

import kotlin.jvm.internal.Lambda

internal class ShowAllToggleLabel(
    private val checkedOutTodayUsers: List<Pair<String, String>>,
    private val showAllCheckedOutToday: MutableState<Boolean>
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(`$this$TextButton`: RowScope, composer: Composer, `$changed`: Int) {
        val label: String
        // Ends the group through skipToGroupEnd when skipping, which keeps the composer's slots
        // balanced without emitting Text again.
        if (((`$changed` and 0x51) == 16) && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(
                1244055126,
                `$changed`,
                -1,
                "com.quarario.app.ui.StaffScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (StaffAttendanceScreen.kt:1798)"
            )
        }
        label = if (showAllCheckedOutToday.value) {
            // Each branch opens its own replaceable group with a distinct key, closed after the
            // string is read, so switching branches replaces slots rather than reusing the other
            // branch's.
            composer.startReplaceableGroup(-662802851)
            stringResource(R.string.common_hide_partial).also {
                composer.endReplaceableGroup()
            }
        } else {
            composer.startReplaceableGroup(-662672992)
            // Three pairs in checkedOutTodayUsers pass 3 as the count argument.
            stringResource(
                R.string.common_view_all_count,
                checkedOutTodayUsers.size
            ).also {
                composer.endReplaceableGroup()
            }
        }
        Text(text = label)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
