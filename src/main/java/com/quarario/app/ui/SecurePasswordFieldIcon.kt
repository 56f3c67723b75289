/*
 * Draws a password field's eye icon, picking its image and accessibility label from one shared
 * visibility flag.
 */
package com.quarario.app.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.quarario.app.R

/**
 * Reading the flag's value subscribes this icon, so toggling it recomposes; when true, the icon
 * offers to hide the text.
 */
@Composable
private fun SecurePasswordFieldIcon(
    passwordVisible: MutableState<Boolean>
) = Icon(
    if (passwordVisible.value) Icons.Rounded.VisibilityOff else Icons.Rounded.Visibility,
    stringResource(if (passwordVisible.value) R.string.auth_hide_password else R.string.auth_show_password)
)
