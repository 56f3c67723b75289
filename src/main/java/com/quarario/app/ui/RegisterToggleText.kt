/*
 * Shows the register toggle's caption, picking the close string while showRegisterForm is true and
 * the open string otherwise.
 */
package com.quarario.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

internal class RegisterToggleText(private val showRegisterForm: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        Text(
            if (showRegisterForm.value) stringResource(R.string.school_form_close_register) else stringResource(R.string.school_form_open_register),
        )
    }
}
