/*
 * Click callback that removes the pendapatan entry at the captured index, but only while the list
 * holds more than one line.
 */
package com.quarario.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class EarningRemove(
    private val pendapatan: SnapshotStateList<SlipLine>,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        if (pendapatan.size > 1) {
            pendapatan.removeAt(index)
        }
    }
}
