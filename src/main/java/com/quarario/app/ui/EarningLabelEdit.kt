/*
 * Text-change callback that replaces the pendapatan entry at the captured index with a copy of the
 * captured line carrying the new name.
 */
package com.quarario.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class EarningLabelEdit(
    private val pendapatan: SnapshotStateList<SlipLine>,
    private val index: Int,
    private val line: SlipLine
) : (String) -> Unit {
    override fun invoke(newValue: String) {
        pendapatan[index] = line.copy(name = newValue)
    }
}
