/*
 * Shows the email field label by formatting the school_form_label_email string with the
 * organization noun given at construction.
 */
package com.quarario.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class EmailLabel(private val orgNoun: String) {
    @Composable
    operator fun invoke() {
        Text(stringResource(R.string.school_form_label_email, orgNoun))
    }
}
