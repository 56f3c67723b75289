/*
 * Change callback that stores the typed social web URL exactly as entered; no format check happens
 * here.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeContentEditorSocialWebUrlChange(
    private val socialWebUrl: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        socialWebUrl.value = it
    }
}
