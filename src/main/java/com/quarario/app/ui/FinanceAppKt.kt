/*
 * Wraps single reads and writes of Compose MutableState cells in named top-level functions. Each
 * reader returns the cell's current value, and each writer replaces it outright. The helpers keep
 * no state of their own: the caller creates and owns the cells, and the caller decides the order
 * of calls. A reader goes straight through .value, so a read made from inside a composable is
 * still recorded by the snapshot system, and that scope recomposes when the cell is later written.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.SchoolAccount
import com.quarario.app.data.StudentEntity

// Small helpers that read and write Compose state cells used by the finance screen.
internal fun readTab1(state: MutableState<FinanceTab>): FinanceTab = state.value
/**
 * Private helpers can be called only from code in this file, while the internal ones can be called
 * from anywhere in the same module. Changing a modifier changes who may call a helper but not what
 * it does.
 */
private fun readFlag3(state: MutableState<Boolean>): Boolean = state.value
/**
 * Writers set the value they are given rather than flipping it, so passing the current value
 * leaves the flag as it was. To toggle a flag, read it first and pass the negation, as in
 * writeFlag6(s, !readFlag5(s)).
 */
private fun writeFlag4(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag6(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag7(state: MutableState<Boolean>): Boolean = state.value
/**
 * A write is seen at once by later reads in the same snapshot. Composables that read this cell
 * recompose afterwards, not inside this call.
 */
internal fun writeFlag8(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun writeFlag10(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag9(state: MutableState<Boolean>): Boolean = state.value
private fun readFlag11(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag12(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag14(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Readers of non-Boolean cells return whatever the cell currently holds. Nothing here checks that
 * value or supplies a default.
 */
private fun readMode15(state: MutableState<AuthEntryMode>): AuthEntryMode = state.value
private fun readFlag17(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag18(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag19(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag20(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun readFlag21(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag22(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag23(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag24(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag25(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag26(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag27(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag28(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag29(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag30(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag31(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag32(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag33(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag34(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag35(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag36(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag37(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag38(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag39(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag40(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag41(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag42(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag43(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag44(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag45(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag46(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Text readers return the string exactly as stored, with no trimming. An empty string comes back
 * empty.
 */
internal fun readText47(state: MutableState<String>): String = state.value
private fun readText49(state: MutableState<String>): String = state.value
private fun readFlag51(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag52(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readSource53(state: MutableState<TabRefreshSource>): TabRefreshSource = state.value
private fun readText55(state: MutableState<String>): String = state.value
private fun readText57(state: MutableState<String>): String = state.value
private fun readText60(state: MutableState<String>): String = state.value
private fun readText63(state: MutableState<String>): String = state.value
private fun readFlag65(state: MutableState<Boolean>): Boolean = state.value
internal fun writeFlag66(state: MutableState<Boolean>, value: Boolean) { state.value = value }
/**
 * Returns the object the cell holds, as a reference. Only assigning a new value to the cell
 * notifies Compose, so changes to plain fields of the returned object are not seen as a state
 * write.
 */
internal fun readStudent68(state: MutableState<StudentEntity>): StudentEntity = state.value
private fun readAccount71(state: MutableState<SchoolAccount>): SchoolAccount = state.value
private fun readFile74(state: MutableState<ExportedReportFile>): ExportedReportFile = state.value
private fun readFlag79(state: MutableState<Boolean>): Boolean = state.value
private fun writeFlag80(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun readFlag81(state: MutableState<Boolean>): Boolean = state.value
/**
 * A read that follows a write to the same cell in the same code path returns the value just
 * written.
 */
private fun writeFlag82(state: MutableState<Boolean>, value: Boolean) { state.value = value }
