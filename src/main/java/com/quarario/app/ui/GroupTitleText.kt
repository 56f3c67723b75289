/*
 * Composable content slot that renders the given template group's title as plain Text.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.quarario.app.data.TemplateGroup

internal class GroupTitleText(
    private val group: TemplateGroup
) : @Composable () -> Unit {
    @Composable
    override fun invoke() { Text(group.title) }
}
