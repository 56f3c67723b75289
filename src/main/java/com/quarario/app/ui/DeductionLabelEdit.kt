/*
 * Text-change callback that replaces the potongan entry at the captured index with a copy of the
 * captured line carrying the new name.
 */
package com.quarario.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class DeductionLabelEdit(
    private val potongan: SnapshotStateList<SlipLine>,
    private val index: Int,
    private val line: SlipLine
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        potongan[index] = line.copy(name = newValue)
    }
}
