/*
 * Click callback that appends a new SlipLine to pendapatan, using newEarningLabel as its name and
 * "0" as its amount text.
 */
package com.quarario.app.ui

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class EarningAdd(
    private val pendapatan: SnapshotStateList<SlipLine>,
    private val newEarningLabel: String
) : () -> Unit {
    override fun invoke() {
        pendapatan.add(SlipLine(newEarningLabel, "0"))
    }
}
