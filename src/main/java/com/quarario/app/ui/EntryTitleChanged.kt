/*
 * Text-change callback that stores each new value, unchanged, as the entry title.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

private class EntryTitleChanged(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) { setEntryTitle(title, it) }
}
