/*
 * Change callback that stores each edited article text as typed; it is trimmed only when saved.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState

internal class HomeContentEditorArticleChange(
    private val article: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        article.value = it
    }
}
