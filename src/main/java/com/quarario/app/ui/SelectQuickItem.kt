/*
 * Click action that overwrites the entry title with the chosen quick item.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class SelectQuickItem(
    private val item: String,
    private val title: MutableState<String>
) : () -> Unit {
    override fun invoke() { setEntryTitle(title, item) }
}
