/*
 * Creates a fresh text state, starting empty, for the super user address field.
 */
package com.quarario.app.ui

import androidx.compose.runtime.mutableStateOf

internal object SchoolAccountDialogSuperUserAddressState : () -> androidx.compose.runtime.MutableState<String> {
    override fun invoke(): androidx.compose.runtime.MutableState<String> = mutableStateOf("")
}
