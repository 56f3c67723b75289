/*
 * Renders the name field label as Text from a string resource, filling its format argument with
 * orgNoun given at construction.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class SchoolAccountDialogNameLabel(
    private val orgNoun: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(stringResource(R.string.school_form_label_name, orgNoun))
    }
}
