/*
 * Save callback that reads the four editor states when it is invoked, trims surrounding whitespace
 * from each value and hands them to onSave.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeContentEditorSave(
    private val onSave: (String, String, String, String) -> Unit,
    private val schoolProfile: MutableState<String>,
    private val announcement: MutableState<String>,
    private val article: MutableState<String>,
    private val socialWebUrl: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // All four arguments are plain strings, so onSave must take them in this order: profile,
        // announcement, article, URL.
        onSave(
            schoolProfile.value.trim(),
            announcement.value.trim(),
            article.value.trim(),
            socialWebUrl.value.trim()
        )
    }
}
