/*
 * Change callback that writes each edited school profile text, untrimmed, into the shared state.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeContentEditorSchoolProfileChange(
    private val schoolProfile: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        schoolProfile.value = it
    }
}
