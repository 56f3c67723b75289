/*
 * Draws the section toggle's caption as row content, using the close string when the expanded flag
 * is true and the open string otherwise.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class PayrollRunSectionToggleText(
    private val expanded: Boolean
) {
    @Composable
    operator fun invoke(buttonScope: androidx.compose.foundation.layout.RowScope) {
        Text(
            stringResource(
                if (expanded) R.string.salary_toggle_close else R.string.salary_toggle_open
            )
        )
    }
}
