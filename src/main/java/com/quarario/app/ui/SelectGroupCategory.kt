/*
 * Click action that makes the given template group's title the selected category, replacing any
 * earlier selection.
 */
package com.quarario.app.ui

import androidx.compose.runtime.MutableState
import com.quarario.app.data.TemplateGroup

internal class SelectGroupCategory(
    private val group: TemplateGroup,
    private val selectedCategory: MutableState<String>
) : () -> Unit {
    override fun invoke() { setSelectedCategory(selectedCategory, group.title) }
}
