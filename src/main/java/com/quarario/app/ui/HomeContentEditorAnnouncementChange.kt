/*
 * Change callback that copies each new announcement string, unmodified, into the shared state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeContentEditorAnnouncementChange(
    private val announcement: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        announcement.value = it
    }
}
