/*
 * Renders one row of a lazy salary slip list. It picks the slip at the given index and shows it in
 * a full-width card with rounded corners whose body is SalarySlipCardContent. Dialog, editing,
 * delete-confirmation and export state all pass straight through to that body, so this row itself
 * only decides whether to redraw. It checks its scope and index against the previous pass and
 * skips the whole card when the resulting bits show no change and the composer allows skipping.
 */
package com.quarario.app.ui

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.quarario.app.data.AppUserRecord
import kotlinx.coroutines.CoroutineScope

class SalarySlipItemContent(
    private val items: List<SalarySlipServerUi>,
    private val showSlipDetailState: MutableState<Boolean>,
    private val editingSlipState: MutableState<SalarySlipServerUi?>,
    private val draftTargetUsernameState: MutableState<String>,
    private val showAddSlipDialogState: MutableState<Boolean>,
    private val confirmDeleteSlipState: MutableState<SalarySlipServerUi?>,
    private val scope: CoroutineScope,
    private val staffAttendance: List<AppUserRecord>,
    private val context: Context,
    private val schoolId: String,
    private val currentUserName: String,
    private val exportedPdfActionState: MutableState<String?>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        `$this$items`: LazyItemScope,
        index: Int,
        `$composer`: Composer,
        `$changed`: Int
    ) {
        sourceInformation(`$composer`, "C148@6730L22:LazyDsl.kt#428nma")
        // When the field under mask 14 (scope) or 112 (index) is zero, the composer is asked. The
        // answer sets 4 or 32 for a changed value and 2 or 16 for an unchanged one.
        var `$dirty`: Int = `$changed`
        if ((`$changed` and 14).let { it == 0 }) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(`$this$items`)) 4 else 2)
        }
        if ((`$changed` and 112).let { it == 0 }) {
            `$dirty` = `$dirty` or (if (`$composer`.changed(index)) 32 else 16)
        }
        // The row redraws unless the bits under 731 equal 146 while the composer is skipping. For
        // example, an index reported as changed sets 32 instead of 16, so the masked value cannot
        // be 146 and the card is rebuilt.
        if ((`$dirty` and 731).let { it != 146 || !`$composer`.skipping }) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:148)"
                )
            }
            // The list is indexed directly, so the index must lie within items; an out-of-range
            // index throws.
            val slip = this.items.get(index)
            `$composer`.startReplaceableGroup(676033842)
            // A new card body is built for this slip on each redraw and receives every shared
            // state object, so changes it makes land in the screen's state rather than in this
            // row.
            Card(Modifier.Companion.fillMaxWidth(1.0f), RoundedCornerShape(12.dp), null, null, null, composableLambda(
                `$composer`,
                1715974850,
                true,
                SalarySlipCardContent(
                    slip,
                    this.showSlipDetailState,
                    this.editingSlipState,
                    this.draftTargetUsernameState,
                    this.showAddSlipDialogState,
                    this.confirmDeleteSlipState,
                    this.scope,
                    this.staffAttendance,
                    this.context,
                    this.schoolId,
                    this.currentUserName,
                    this.exportedPdfActionState
                )
            ), `$composer`, 196614, 28)
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // This branch runs when the masked bits match 146 and the composer is skipping. The
            // row group is left exactly as it was drawn before.
            `$composer`.skipToGroupEnd()
        }
    }
}
