/*
 * Stores each category input untrimmed and resets the edit error, which the other edit fields
 * share, to null.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class EditCategoryChange(
    private val editCategoryDelegate: MutableState<String>,
    private val editErrorMessageDelegate: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(it: String) {
        editCategoryDelegate.value = it
                                        editErrorMessageDelegate.value = null
    }
}
