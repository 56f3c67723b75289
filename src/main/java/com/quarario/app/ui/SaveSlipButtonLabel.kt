/*
 * Draws the save button's label. The text switches to an in-progress message while the saving flag
 * is up. Because the flag is read during drawing, the label redraws whenever that state changes.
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

internal class SaveSlipButtonLabel(private val savingSlipState: MutableState<Boolean>) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(it: RowScope, `$composer`: Composer, `$changed`: Int) {
        // The label is skipped only when the bits under 81 read exactly 16 and the composer is
        // skipping; any other pattern redraws the text.
        if ((`$changed` and 81) != 16 || !`$composer`.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(-586250934, `$changed`, -1, "com.quarario.app.ui.SalaryDashboardScreen.<anonymous>.<anonymous> (SalaryDashboardScreen.kt:783)")
            }
            // While saving, the text is salary_save_in_progress; otherwise it is salary_save_slip.
            // Both come from string resources, so they follow the device language.
            Text(text = stringResource(if (isSavingSlip(this.savingSlipState)) R.string.salary_save_in_progress else R.string.salary_save_slip, `$composer`, 0), `$composer` = `$composer`, `$changed` = 0, `$changed1` = 0, `$default` = 131070)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            `$composer`.skipToGroupEnd()
        }
    }
}
